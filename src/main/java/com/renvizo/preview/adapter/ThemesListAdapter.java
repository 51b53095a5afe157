/*
 * Binds a list of ThemeEntity objects to theme tiles that show a name, an icon, a download
 * progress ring, a VIP badge and selection styling, in either a strip layout or a grid layout
 * chosen by gridMode. Per-theme download data lives in stateMap, keyed by theme key, and outlives
 * view recycling. updateState and setSelectedPosition change that data or the selected index, then
 * redraw only the rows affected. onBindViewHolder handles the entry keyed __all_filters__
 * separately and returns early; every other entry is bound as a normal theme. Clicks and long
 * clicks report the adapter position together with the mode given at construction.
 */
package com.renvizo.preview.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.widget.CircleProgressView;
import com.renvizo.network.TokenRequest;
import com.renvizo.preview.R;
import com.renvizo.preview.db.entity.ThemeEntity;

import java.util.ArrayList;
import java.util.List;

public class ThemesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // ==================================================================================
    //                               Interfaces
    // ==================================================================================

    public interface ThemeItemListener {
        /**
         * Called with the holder's bound adapter position in themes and the mode the adapter was
         * constructed with.
         */
        void onItemClick(int index, int mode);

        void onItemLongClick(int index, int mode);

        void onFilterClick(int indexTheme);
    }

    // ==================================================================================
    //                               ViewHolder
    // ==================================================================================

    public class ThemesViewHolder extends RecyclerView.ViewHolder {
        public static final int defaultValue = 0;

        public final TextView     nameView;
        public final View         nameLayout;
        public final ImageView    iconView;
        public final View         progressLayout;
        public final CircleProgressView progressView;
        public final ImageView    redDot;
        public final ImageView    vipIcon;
        public final ImageView    tagLabel;
        public final View         bgView;

        public ThemesViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.preview_item_theme_name);
            nameLayout = itemView.findViewById(R.id.layoutName);
            iconView = itemView.findViewById(R.id.preview_item_iv_theme);
            progressLayout = itemView.findViewById(R.id.preview_item_layout_progress);
            progressView = itemView.findViewById(R.id.theme_progress_view);
            redDot = itemView.findViewById(R.id.ivRedDot);
            vipIcon = itemView.findViewById(R.id.ivVip);
            tagLabel = itemView.findViewById(R.id.ivTagLabel);
            bgView = itemView.findViewById(R.id.view4bg);
        }

        /**
         * The listener passed here is captured when the holder is created, so a listener set on
         * the adapter later reaches only holders created after that; clicks on unbound holders
         * (position -1) are dropped.
         */
        public void setItemClickListener(ThemeItemListener listener) {
            itemView.setOnClickListener(v -> {
                int position = getBindingAdapterPosition();
                if (position >= 0 && listener != null) {
                    listener.onItemClick(position, mode);
                }
            });
        }
    }

    /**
     * Mutable download data for one theme key: onBindViewHolder reads state, visible and progress,
     * and updateState writes state.
     */
    public static final class ThemeDownloadState {
        public int     state;
        public boolean visible;
        public float   progress;
    }

    // ==================================================================================
    //                               Fields
    // ==================================================================================

    public final Context  context;
    /**
     * Read from TokenRequest once in the constructor and used on bind to decide the VIP badge; it
     * is not reread on bind.
     */
    public       boolean  isVip;
    public final boolean  longPressEnabled;
    public final int      mode;
    /**
     * Read in onCreateViewHolder to size new tiles and in onBindViewHolder to style them. If it
     * changes after tiles exist, those tiles keep their old sizing until they are recreated.
     */
    public       boolean  gridMode = false;
    public       ThemeItemListener itemListener;

    // 定义箭头样式模式：0旋转90，1旋转-90，2旋转0
    public final int arrowMode = 2;

    /**
     * Set or changed from outside; the adapter does not watch it, so a notify call is needed
     * afterwards.
     */
    public List<ThemeEntity> themes = new ArrayList<>();

    /**
     * Entries are created on first lookup and are not removed anywhere here, so the map grows to
     * one entry per theme key seen.
     */
    public final android.util.ArrayMap<String, ThemeDownloadState> stateMap = new android.util.ArrayMap<>();
    /**
     * -1 means no row is selected. This and highlightedPosition are adapter positions into themes,
     * so they must be updated whenever the list changes order.
     */
    public       int                                               selectedPosition   = -1;
    public       int                                               highlightedPosition = -1;


    // ==================================================================================
    //                               Public API
    // ==================================================================================

    public void setOnItemClickListener(ThemeItemListener listener) {
        this.itemListener = listener;
    }

    // ==================================================================================
    //                               Helpers
    // ==================================================================================

    public void rotateArrow(View view) {
        if (arrowMode == 2) {
            view.setRotation(0);
        } else if (arrowMode == 0) {
            view.setRotation(90);
        } else {
            view.setRotation(-90);
        }
    }

    /**
     * Never returns null: a missing key gets a fresh state with state 0, visible false and
     * progress 0. That state is stored, so later writes made through it persist.
     */
    public ThemeDownloadState getItemState(String key) {
        ThemeDownloadState state = stateMap.get(key);
        if (state == null) {
            state = new ThemeDownloadState();
            stateMap.put(key, state);
        }
        return state;
    }

    /**
     * Redraws only the old and the new row, skipping any index outside 0 to getItemCount()-1.
     * Moving from 3 to 5 redraws rows 3 and 5, setting 5 again does nothing, and setting -1
     * redraws only the old row.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition == position) return;

        int previous = selectedPosition;
        selectedPosition = position;

        if (previous >= 0 && previous < getItemCount()) notifyItemChanged(previous);
        if (selectedPosition >= 0 && selectedPosition < getItemCount()) notifyItemChanged(selectedPosition);
    }

    /**
     * position and themeKey must refer to the same row, because the state is stored by key but
     * only the given position is redrawn.
     */
    public void updateState(int state, int position, String themeKey) {
        ThemeDownloadState model = getItemState(themeKey);
        model.state = state;
        notifyItemChanged(position);
    }

    // ==================================================================================
    //                               Constructor
    // ==================================================================================

    public ThemesListAdapter(Context context, int mode, boolean longPressEnabled) {
        this.context = context;
        this.mode = mode;
        this.isVip = TokenRequest.isVip();
        this.longPressEnabled = longPressEnabled;
    }

    // ==================================================================================
    //                               RecyclerView Overrides
    // ==================================================================================

    @Override
    public int getItemViewType(int position) {
        // Every row uses one view type, so onCreateViewHolder ignores viewType.
        return 1;
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ThemesViewHolder viewHolder = (ThemesViewHolder) holder;
        ThemeEntity theme = themes.get(position);

        // 1. “全部滤镜”入口项
        if ("__all_filters__".equals(theme.key)) {
            viewHolder.nameView.setSelected(false);
            viewHolder.nameLayout.setBackground(null);
            viewHolder.bgView.setVisibility(View.GONE);
            viewHolder.nameView.setText(theme.name);

            int paddingValue = DensityUtils.dp2px(context, 8.4f);
            viewHolder.nameLayout.setPadding(paddingValue, 0, paddingValue, 0);

            // Clearing the Glide request stops an earlier load for this recycled view from
            // replacing the fixed drawable.
            Glide.with(context).clear(viewHolder.iconView);
            viewHolder.iconView.setImageResource(R.drawable.preview_ic_list_all_filter);
            ViewGroup.LayoutParams params = viewHolder.iconView.getLayoutParams();
            // Centres the fixed image in the icon: if the icon is 100 px wide and the converted
            // 25.44 value is 76 px, each side gets 12 px. A narrower icon, or a MATCH_PARENT or
            // WRAP_CONTENT width, which are negative constants, yields a negative value that is
            // clamped to 0.
            int padding = (params.width - DensityUtils.dp2px(context, 25.44f)) / 2;
            padding = Math.max(0, padding);
            viewHolder.iconView.setPadding(padding,padding,padding,padding);
            viewHolder.iconView.setImageAlpha(255);

            // Grid mode gives this entry the unselected tile background and white text with alpha
            // 0x80, about half opacity, like normal grid tiles.
            if (gridMode) {
                viewHolder.iconView.setBackgroundResource(R.drawable.preview_bg_filter_unselected);
                viewHolder.nameView.setTextColor(0x80ffffff);
            }


            viewHolder.progressLayout.setVisibility(View.GONE);
            viewHolder.redDot.setVisibility(View.GONE);
            viewHolder.vipIcon.setVisibility(View.GONE);
            viewHolder.tagLabel.setVisibility(View.GONE);

            rotateArrow(viewHolder.nameView);
            rotateArrow(viewHolder.iconView);
            return;
        }

        // 2. 普通主题项
        if (gridMode) {
            int padding=  DensityUtils.dp2px(context, 8.48f);
            viewHolder.iconView.setPadding(padding,padding,padding,padding);
        }else {
            viewHolder.iconView.setPadding(0,0,0,0);
        }
        
        final ThemeDownloadState state = getItemState(theme.key);
        
        if (gridMode) {
            viewHolder.nameView.setSelected(false);
            viewHolder.nameLayout.setBackground(null);
            viewHolder.nameView.setTextColor(0x80ffffff);
            viewHolder.nameView.setTypeface(null, Typeface.NORMAL);
            // In grid mode selection shows only in the icon background and the text is normal
            // weight. In strip mode selection shows in the name background and selected state,
            // with bold text either way.
            if (position == selectedPosition) {
                viewHolder.iconView.setBackgroundResource(R.drawable.preview_bg_filter_selected);
            }else {
                viewHolder.iconView.setBackgroundResource(R.drawable.preview_bg_filter_unselected);
            }
        }else if (position == selectedPosition) {
            viewHolder.nameView.setSelected(true);
            viewHolder.nameView.setTypeface(null, Typeface.BOLD);
            viewHolder.nameLayout.setBackgroundResource(R.drawable.preview_bg_gr_theme_name);
        } else {
            viewHolder.nameView.setSelected(false);
            viewHolder.nameView.setTypeface(null, Typeface.BOLD);
            viewHolder.nameLayout.setBackground(null);
        }

        // 高亮背景
        if (position == highlightedPosition) {
            if (state.visible) {
                viewHolder.bgView.setVisibility(View.VISIBLE);
            }else {
                viewHolder.bgView.setVisibility(View.GONE);
            }

        } else {
            viewHolder.bgView.setVisibility(View.GONE);
        }

        // 设置文字
        if (theme.isNewOrigin()) {
            viewHolder.nameView.setText(context.getString(R.string.preview_origin_camera));
            int p = DensityUtils.dp2px(context, 8.4f);
            viewHolder.nameLayout.setPadding(p, 0, p, 0);
        } else {
            viewHolder.nameView.setText(theme.name);

            // 文字内边距逻辑
            if (theme.needVip()){
                String themeName = theme.name;
                if (themeName != null && themeName.length() > 7) {
                    int p = DensityUtils.dp2px(context, 2.00f);
                    viewHolder.nameLayout.setPadding(p, 0, p, 0);

                } else {
                    int p = DensityUtils.dp2px(context, 1 * 8.4f);
                    viewHolder.nameLayout.setPadding(p, 0, p, 0);

                }
            }else {
                int p = DensityUtils.dp2px(context, 1 * 8.4f);
                viewHolder.nameLayout.setPadding(p, 0, p, 0);

            }
        }

        Glide.with(context).load(theme.getIconUrl())
                .placeholder(R.drawable.preview_ic_placeholder_square)
                .into(viewHolder.iconView);

        rotateArrow(viewHolder.nameView);
        rotateArrow(viewHolder.iconView);

        // 下载状态
        if (state.state == 1) {
            viewHolder.progressLayout.setVisibility(View.VISIBLE);
            viewHolder.progressView.setProgress(state.progress);
            viewHolder.iconView.setImageAlpha(76);
        } else {
            viewHolder.progressLayout.setVisibility(View.GONE);
            viewHolder.iconView.setImageAlpha(255);
        }

        // 红点
        boolean showRedDotCurrent = gridMode && theme.isEnableRedDotForAllFilterPage();
        viewHolder.redDot.setVisibility(showRedDotCurrent ? View.VISIBLE : View.GONE);

        // VIP 标签
        if (theme.needVip() && !isVip) {
            viewHolder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vipIcon.setVisibility(View.GONE);
        }

        // Tag Label 逻辑
        viewHolder.tagLabel.setVisibility(View.GONE);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.preview_item_theme, parent, false);
        ThemesViewHolder holder = new ThemesViewHolder(itemView);
        holder.setItemClickListener(itemListener);

        // Grid tiles get a square icon of 63.6 with an 8.48 inset and no top margin, and the name
        // layout's parent gets a top margin of 8.
        if (gridMode) {
            int size = DensityUtils.dp2px(context,  63.6f);

            int padding = DensityUtils.dp2px(context,  8.48f);
            View icon =  holder.iconView;
            ViewGroup.LayoutParams params = icon.getLayoutParams();
            params.width = size;
            params.height = size;
            icon.setLayoutParams(params);
            icon.setPadding(padding,padding,padding,padding);

            if (params instanceof ViewGroup.MarginLayoutParams) {
                 ViewGroup.MarginLayoutParams iconMarginParams = (ViewGroup.MarginLayoutParams) params;
                 iconMarginParams.topMargin = 0;
            }

            // The name layout must have a parent View, or this cast fails.
            View nameBgView = (View) holder.nameLayout.getParent();

            if  (nameBgView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
                ViewGroup.MarginLayoutParams nameMarginParams = (ViewGroup.MarginLayoutParams) nameBgView.getLayoutParams();
                nameMarginParams.topMargin = DensityUtils.dp2px(context,  8f);
            }
        }
        if (longPressEnabled) {
            // The long click is consumed by returning true even when the position is -1 or no
            // listener is set, so it never goes on to trigger a normal click.
            holder.itemView.setOnLongClickListener(v -> {
                int pos = holder.getBindingAdapterPosition();
                if (pos >= 0) {
                    if (itemListener != null) itemListener.onItemLongClick(pos, mode);
                }
                return true;
            });
        }
        return holder;
    }
}
