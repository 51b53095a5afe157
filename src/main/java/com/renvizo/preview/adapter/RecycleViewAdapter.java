/*
 * Shows media entries in a grid after one tips header row and runs a multi-select mode in which
 * each chosen item shows its pick order number. Adapter position 0 is the header, and position p
 * maps to entities[p - 1]. ItemClickListener either toggles selection or opens
 * PreviewFragmentActivity, depending on isSelectionMode, while SelectClickListener always toggles.
 * toggleSelection changes the entity flag, selectedCount and selectedPositions together, then
 * sends payload 2 to every row so that only the selection overlay is rebound through the payload
 * overload of onBindViewHolder. selectionListener must be a RecycleAdapterListener, since both tap
 * paths cast it to reach its activity.
 */
package com.renvizo.preview.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import a4.AppLogger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.preview.PreviewFragmentActivity;
import com.renvizo.preview.R;
import com.renvizo.preview.RecycleActivity;
import com.renvizo.preview.RecycleAdapterListener;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.viewholder.NoBindViewHolder;
import com.renvizo.preview.viewholder.RecycleViewHolder;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the caller's list by reference, so changes to that list change what the adapter shows.
     */
    public final List<MediaEntity> entities;
    /**
     * Number of selected entities, kept in step with selectedPositions and the entities' selected
     * flags by toggleSelection and clearSelection.
     */
    public int selectedCount;
    public final LayoutInflater inflater;
    /**
     * Maps an entity path to its 1-based selection number, in the order items were picked; because
     * paths are the keys, two entities sharing a path share one entry.
     */
    public final LinkedHashMap<String, Integer> selectedPositions = new LinkedHashMap<>();
    /**
     * When true, taps toggle selection and rows show the selection overlay; when false, item taps
     * open the preview.
     */
    public boolean isSelectionMode;
    public SelectionListener selectionListener;
    /**
     * Formatted duration text per path, so formatDuration runs once per path instead of on each
     * bind.
     */
    public final ArrayMap<String, String> durationCache = new ArrayMap<>();

    public final Context context;

    /**
     * Format string read once from preview_remain_day and filled with the entity's remaining days
     * on each bind.
     */
    public final String remainDayFormat;

    public interface SelectionListener {
    }

    public RecycleViewAdapter(RecycleActivity context, ArrayList<MediaEntity> list) {
        new ArrayList<>();
        this.entities = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        remainDayFormat = context.getString(R.string.preview_remain_day);
    }


    public static final class ItemClickListener implements View.OnClickListener {
        private final RecycleViewAdapter adapter;
        private final RecycleViewHolder holder;

        ItemClickListener(RecycleViewAdapter adapter, RecycleViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            if (adapter.isSelectionMode) {
                toggleSelection(adapter, holder);
            } else {
                SelectionListener selectionListener = adapter.selectionListener;
                // The adapter position includes the header, so the preview receives position - 1
                // as the index into entities.
                int position = holder.getBindingAdapterPosition();

                // 打开预览页面
                RecycleActivity activity = ((RecycleAdapterListener) selectionListener).activity;
                Intent intent = new Intent(activity, PreviewFragmentActivity.class);
                intent.putExtra("preview_position", position - 1);
                intent.putExtra("key_from", 3);
                RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
                RecyclerView.ViewHolder itemHolder;
                View iconView;
                // The icon is looked up through the RecyclerView rather than the holder; if the
                // row is not laid out or has no iv_icon, no geometry extras are sent.
                if (recyclerView != null && (itemHolder = recyclerView.findViewHolderForAdapterPosition(position)) != null) {
                    iconView = itemHolder.itemView.findViewById(R.id.iv_icon);
                } else {
                    iconView = null;
                }
                // 传递缩略图在屏幕上的位置和尺寸
                if (iconView != null) {
                    int[] location = new int[2];
                    iconView.getLocationOnScreen(location);
                    int fromX = location[0];
                    int fromY = location[1];
                    int width = iconView.getWidth();
                    int height = iconView.getHeight();
                    intent.putExtra("fromX", fromX);
                    intent.putExtra("fromY", fromY);
                    intent.putExtra("fromWidth", width);
                    intent.putExtra("fromHeight", height);
                }
                // Started for a result with request code 18, so the outcome comes back to the
                // activity's onActivityResult.
                activity.startActivityForResult(intent, 18);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    public static final class SelectClickListener implements View.OnClickListener {
        private final RecycleViewAdapter adapter;
        private final RecycleViewHolder holder;

        SelectClickListener(RecycleViewAdapter adapter, RecycleViewHolder holder) {
            this.adapter = adapter;
            this.holder = holder;
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            toggleSelection(adapter, holder);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    }

    /**
     * Flips the entity behind the holder, updates the count and numbering, sends payload 2 across
     * every position so rows rebind only their overlay, and then reports the new count to the
     * activity.
     */
    public static void toggleSelection(RecycleViewAdapter adapter, RecycleViewHolder holder) {
        int position = holder.getBindingAdapterPosition();
        // A negative binding position means the holder is detached or pending removal, so the tap
        // is only logged.
        if (position < 0) {
            AppLogger.logError("ClipOverViewAdapter", "selectChanged position = " + position, null);
            return;
        }
        MediaEntity entity = adapter.entities.get(position - 1);
        boolean newState = !entity.isSelected();
        if (newState) {
            entity.setSelected(true);
            // The newly selected path gets the incremented count as its number; for example, with
            // two already picked, the third gets 3.
            adapter.selectedCount++;
            adapter.selectedPositions.put(entity.getPath(), adapter.selectedCount);
        } else {
            entity.setSelected(false);
            adapter.selectedPositions.remove(entity.getPath());
            adapter.selectedCount--;

            AppLogger.logInfo("ClipOverViewAdapter", "updatePosMap mPosMap = " + adapter.selectedPositions.size(), null);
            // After a removal, the remaining entries are renumbered 1..k in pick order, so picks
            // A=1, B=2, C=3 with B removed become A=1, C=2. Putting an existing key does not
            // restructure an insertion-ordered LinkedHashMap, so values can be updated during this
            // iteration.
            int index = 0;
            // 使用entrySet()遍历键和值
            for (Map.Entry<String, Integer> entry : adapter.selectedPositions.entrySet()) {
                index += 1;
                adapter.selectedPositions.put(entry.getKey(), index);
            }
        }

        // 全量刷新所有项
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), 2);

        // 更新UI
        if (adapter.selectionListener != null) {
            int selectedCount = adapter.selectedCount;
            // The activity then updates its count text and delete panel with the new count.
            RecycleActivity activity = ((RecycleAdapterListener) adapter.selectionListener).activity;
            activity.updateSelectionText(selectedCount);
            AppLogger.trackEvent("settingPage_recent_delete_select_clip");
            RecycleActivity.updateDeletePanel(activity, selectedCount);
        }
    }

    /**
     * Resets flags, count and numbers but sends no notification, so visible rows keep their old
     * overlay until refreshSelection or another update rebinds them.
     */
    public void clearSelection() {
        for (MediaEntity item : entities) {
            item.setSelected(false);
        }
        selectedCount = 0;
        selectedPositions.clear();
    }

    public void refreshSelection() {
        // entities.size() + 1 equals getItemCount and so covers the header; payload 2 makes each
        // row rebind only its selection overlay.
        notifyItemRangeChanged(0, entities.size() + 1, 2);
    }

    /**
     * Shows the pick number from selectedPositions, or empty text when the path is not picked,
     * plus the checked icon and mask for selected entities; outside selection mode the overlay and
     * mask are both hidden.
     */
    public void updateSelectionState(RecycleViewHolder holder, MediaEntity entity) {
        if (isSelectionMode) {
            holder.selectLayout.setVisibility(View.VISIBLE);
            Integer pos = selectedPositions.get(entity.getPath());
            if (pos != null) {
                holder.selectIndexView.setText(String.valueOf(pos));
            } else {
                holder.selectIndexView.setText("");
            }
            if (entity.isSelected()) {
                holder.selectIconView.setImageResource(R.drawable.preview_bg_circle_select);
                holder.selectedMaskView.setVisibility(View.VISIBLE);
            } else {
                holder.selectIconView.setImageResource(R.drawable.preview_ic_not_picker2);
                holder.selectedMaskView.setVisibility(View.GONE);
            }
        } else {
            holder.selectLayout.setVisibility(View.GONE);
            holder.selectedMaskView.setVisibility(View.GONE);
        }
    }

    // 单项更新方法
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind, which the two-argument overload handles.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }

        // Only the first payload is read when several updates are merged; every sender in this
        // class passes 2.
        Object payload = payloads.get(0);
        if (!(payload instanceof Integer)) return;


        // The header row holds a NoBindViewHolder and is skipped here.
        if (holder instanceof RecycleViewHolder) {
            int action = (Integer) payload;
            RecycleViewHolder viewHolder = (RecycleViewHolder) holder;
            // 更新选择状态
            if (action == 2) {
                int mediaPosition = position - 1;
                MediaEntity entity = entities.get(mediaPosition);
                updateSelectionState(viewHolder, entity);
            }

        }
    }


    @Override
    public int getItemCount() {
        // One extra slot for the header; with a null list nothing is shown, not even the header.
        return entities == null ? 0 : entities.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 3;
        }
        return 2;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The header spans 3 columns, filling one row of a 3-column grid, while each media
            // item takes a single column.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    if (viewType == 3) {
                        return 3;
                    }
                    return 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // The header has no data to bind.
        if (viewType != 2) {
            return;
        }
        RecycleViewHolder viewHolder = (RecycleViewHolder) holder;

        MediaEntity entity = entities.get(position - 1);
        String path = entity.getPath();

        // 加载缩略图
        RecyclerBuilderHolder:
        {
        }
        RequestBuilder<Drawable> requestBuilder;
        // Entries flagged isPreelNoThumbnail get a frame taken from the video itself.
        // getDuration() / 2 * 1000 turns milliseconds into the midpoint in microseconds, so 10000
        // becomes 5,000,000, and OPTION_CLOSEST_SYNC takes the sync frame nearest to that time.
        if (entity.isPreelNoThumbnail()) {
            com.bumptech.glide.request.RequestOptions options = com.bumptech.glide.request.RequestOptions.frameOf(entity.getDuration() / 2 * 1000L);
            options.set(VideoDecoder.FRAME_OPTION, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            requestBuilder = Glide.with(context).load(entity.getPath());
            requestBuilder.apply(options);
        } else if (!AppUtils.isStringEmpty(entity.getFirstFramePath())) {
            requestBuilder = Glide.with(context).load(entity.getFirstFramePath());
        } else {
            requestBuilder = Glide.with(context).load(path);
        }
        requestBuilder.centerCrop();
        requestBuilder.into(viewHolder.thumbnailView);

        // 剩余天数
        long remainDayOri = entity.remainDay();
        String remainDayChanged = String.format(remainDayFormat, remainDayOri);
        viewHolder.remainDayView.setText(remainDayChanged);

        // 缓存时长文本
        String durationText = durationCache.get(path);
        // The duration is divided by 1000 before formatting, so formatDuration receives whole
        // seconds.
        if (durationText == null) {
            durationText = AppLogger.formatDuration(entity.getDuration() / 1000);
            durationCache.put(path, durationText);
        }

        // Live entries swap the duration for the live icon. Pictures keep the duration view
        // INVISIBLE rather than GONE, so the layout keeps its space.
        if (entity.isLive()){
            viewHolder.durationView.setVisibility(View.GONE);
            viewHolder.liveIconView.setVisibility(View.VISIBLE);
        }else {
            viewHolder.durationView.setText(durationText);
            viewHolder.durationView.setVisibility(entity.isPicture() ? View.INVISIBLE : View.VISIBLE);
            viewHolder.liveIconView.setVisibility(View.GONE);
        }
        // Binding ends with the selection overlay, the same step that the payload bind runs on its
        // own.
        updateSelectionState(viewHolder, entity);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 3 is the tips header; every other type gets a media row.
        if (viewType == 3) {
            return new NoBindViewHolder(inflater.inflate(R.layout.preview_item_tips_recycle, parent, false));
        } else {
            RecycleViewHolder holder = new RecycleViewHolder(inflater.inflate(R.layout.preview_item_recycle, parent, false));
            // Both listeners are stored on the holder and keep this adapter and the holder, so
            // each can read the live binding position at tap time.
            holder.onSelectClickListener = new SelectClickListener(this, holder);
            holder.onItemClickListener = new ItemClickListener(this, holder);
            return holder;
        }
    }
}
