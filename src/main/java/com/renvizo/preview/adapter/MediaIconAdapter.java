/*
 * Lays out media thumbnails between four leading and five trailing padding cells and tracks one
 * highlighted item by adapter position. getItemViewType works out each cell's kind from its
 * position, items and selectedPosition. onCreateViewHolder inflates a matching holder and attaches
 * the click handler, and onBindViewHolder loads thumbnails through Glide. A tap on a media cell
 * moves selectedPosition, rebuilds every row so the old and new cells swap between the normal and
 * selected holder types, and then reports the media index to itemClickListener. context, inflater
 * and items are public fields that must be set before the list is shown, since the holder and
 * thumbnail code uses them directly.
 */
package com.renvizo.preview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import a4.AppLogger;
import com.bumptech.glide.Glide;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.preview.R;
import com.renvizo.preview.db.entity.MediaEntity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import v4.OnItemClickListener;

import java.io.File;
import java.util.List;

public class MediaIconAdapter extends RecyclerView.Adapter {

    public Context context;

    public LayoutInflater inflater;
    /**
     * Run by the click handler that onCreateViewHolder attaches to view type 2 cells.
     */
    public Runnable addClickListener;

    /**
     * Adapter position of the highlighted cell, not an index into items; the media index is
     * selectedPosition - 4. It starts at 0, which is a padding cell, so no media cell is
     * highlighted until a tap or an outside assignment sets it.
     */
    public int selectedPosition;

    public List<MediaEntity> items;
    /**
     * Receives the media index (adapter position minus 4), not the adapter position.
     */
    public OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Example: 6 items give 4 + 6 + 5 = 15 cells, with media at positions 4 to 9 and padding at 10
     * to 14; with items null, the 9 padding cells still show.
     */
    @Override
    public int getItemCount() {
        // 前4项 + 媒体项数量 + 后5项
        return items != null ? 4 + items.size() + 5 : 9;
    }

    /**
     * Types: 4 for the fixed cell at position 3, 3 for other padding cells, 1 for the selected
     * media cell and 0 for other media cells. Position 3 is checked first, so it stays type 4 even
     * when items is null.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 3) {
            return 4;
        }
        // Once position is not 3, a null items list makes every position a padding slot, matching
        // how getItemCount tolerates null.
        if (items == null || position < 4 || position >= items.size() + 4) { // 媒体项之外的位置返回3
            return 3;
        } else if (position == selectedPosition) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Type 4 cells are hidden but keep their space, and type 3 cells are returned untouched,
        // so they show preview_item_media_icon as inflated with no thumbnail loaded.
        int viewType = getItemViewType(position);
        if (viewType == 2) { // 添加项
            holder.itemView.setVisibility(View.VISIBLE);
            return;
        } else if (viewType == 4) {
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        } else if (viewType == 3) {
            return;
        }

        // 实际媒体项位置 = position - 4
        int mediaPosition = position - 4;
        if (mediaPosition >= items.size() || mediaPosition < 0) { //防止错误索引
            return;
        }
        MediaEntity entity = items.get(mediaPosition);

        if (holder instanceof NormalItemViewHolder) {
            NormalItemViewHolder normalHolder = (NormalItemViewHolder) holder;
            String path4Thumb = entity.getPath4Thumb();
            loadThumbnail(normalHolder.icon, path4Thumb);
        } else if (holder instanceof SelectItemViewHolder) {
            SelectItemViewHolder selectHolder = (SelectItemViewHolder) holder;
            String path4Thumb = entity.getPath4Thumb();
            loadThumbnail(selectHolder.icon, path4Thumb);
            // Only the selected holder sets this background and normal holders never touch it,
            // which holds because holders are recycled only within their own view type.
            selectHolder.itemLayout.setBackgroundResource(R.drawable.preview_bg_media_seletecd);
        }
    }

    //加载缩略图
    public void loadThumbnail(ImageView imageView, String path) {
        // A null path loads nothing, so the ImageView keeps whatever image it already had.
        if (path == null || imageView == null) return;

        File file = new File(path);
        // The cache key joins path and modification time, so an edited file at the same path
        // misses Glide's cache; for example, /a.jpg modified at 1000 gives the key /a.jpg_1000.
        // For a missing file the current time is used, which gives a key that differs on almost
        // every call.
        long fileModifyTime = file.exists() ? file.lastModified() : System.currentTimeMillis();

        Glide.with(context)
                .load(path)
                .signature(new com.bumptech.glide.signature.ObjectKey(path + "_" + fileModifyTime))
                .into(imageView);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // 根据不同类型创建不同ViewHolder
        if (viewType == 0) {
            holder = new NormalItemViewHolder(inflater.inflate(R.layout.preview_item_media_icon, parent, false));
        } else if (viewType == 1) {
            holder = new SelectItemViewHolder(inflater.inflate(R.layout.preview_item_media_select_icon, parent, false));
        } else if (viewType == 3) {
            holder = new EmptyViewHolder(inflater.inflate(R.layout.preview_item_media_icon, parent, false));
        } else if (viewType == 4) {
            holder = new PlaceholderViewHolder(inflater.inflate(R.layout.preview_item_add, parent, false));
        } else {
            holder = new AddViewHolder(inflater.inflate(R.layout.preview_item_add, parent, false));
        }

        // 设置点击监听
        if (viewType == 2) {
            // Add cells bypass selection entirely and only run addClickListener.
            holder.itemView.setOnClickListener(v -> {
                if (addClickListener != null) {
                    addClickListener.run();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
        } else if (viewType != 3) {
            // Every type except 3 gets this handler, including the type 4 cell, whose tap yields
            // media index -1 and is then dropped by the range check.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    int adapterPosition = holder.getBindingAdapterPosition();
                    // A negative position (NO_POSITION) means the holder is no longer bound, for
                    // example during a removal, so the tap is only tracked.
                    if (adapterPosition < 0) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    // Taps that ClickUtils.isFastClick(200L) flags skip the selection logic but
                    // are still tracked.
                    if (!ClickUtils.isFastClick(200L)) {
                        // Tapping the already selected cell again changes nothing and does not
                        // call the listener.
                        if (selectedPosition == adapterPosition) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                            return;
                        }
                        // 实际媒体项位置 = position - 4
                        int mediaPosition = adapterPosition - 4;
                        if (mediaPosition >= 0 && mediaPosition < items.size()) {
                            selectedPosition = adapterPosition;
                            // A full refresh is needed because both the old and the new cell
                            // change view type between 0 and 1; for example, selecting position 6
                            // after 4 rebinds 4 as normal and 6 as selected, then reports media
                            // index 2.
                            notifyDataSetChanged();
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(mediaPosition, view);
                            }
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

        return holder;
    }

    // 普通媒体项 ViewHolder
    public static final class NormalItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;

        public NormalItemViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ivIcon);
            // The corner radius is the common_6dp dimension in pixels, truncated to an int.
            AppLogger.setRoundCorner((int) AppUtils.getContext().getResources().getDimension(R.dimen.common_6dp), icon);
        }
    }

    public static final class SelectItemViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final View itemLayout;

        public SelectItemViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ivIcon);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            AppLogger.setRoundCorner((int) AppUtils.getContext().getResources().getDimension(R.dimen.common_6dp), icon);
        }
    }

    /**
     * Holder for padding cells; these are never bound with data and get no click handler.
     */
    public static final class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for the position 3 cell, which onBindViewHolder makes invisible.
     */
    public static final class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static final class AddViewHolder extends RecyclerView.ViewHolder {
        public AddViewHolder(View itemView) {
            super(itemView);
        }
    }
}
