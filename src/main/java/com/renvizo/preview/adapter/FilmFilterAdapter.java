/*
 * Feeds a RecyclerView of film filter rows from the themes list, with one optional sort-button row
 * at adapter position 0. Because of that extra row, every change between list index and adapter
 * position goes through toAdapterPosition and toDataPosition, and both read sortVisible. That flag
 * should change only through setSortVisible, which refreshes the whole list. Download state for
 * each theme lives in filterStates, keyed by theme key; setDownloadState writes it and binding
 * reads it. Row events reach the FilterItemClickListener through dispatchClick, which maps a
 * holder back to its data index.
 */
package com.renvizo.preview.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.widget.CircleProgressView;
import com.renvizo.preview.R;
import com.renvizo.preview.db.entity.ThemeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 胶片滤镜列表适配器
 * 支持：滤镜列表展示、下载进度、收藏标识、新标识、灵感箭头、排序入口按钮
 * <p>
 * 排序按钮可见时作为列表首位 Item 显示
 */
public class FilmFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** 滤镜状态数据类 */
    public static final class FilterState {
        /**
         * Last progress passed to setDownloadState; a row shows it only while status is 1.
         */
        public float progress;
        /**
         * Binding only tells 1 (downloading: dimmed cover and progress ring) apart from every
         * other value; a new state starts at 0.
         */
        public int status;
    }

    /**
     * Entries are created lazily by getFilterState and kept across rebinds, even for keys not in
     * themes; nothing in this class removes them.
     */
    public final ArrayMap<String, FilterState> filterStates;
    public final Context context;
    /**
     * Holds data rows only; index i here is adapter position i+1 while the sort row shows.
     */
    public List<ThemeEntity> themes;

    /** 选中的滤镜 */
    public int selectedPosition;

    /** 当前高亮的列表项 */
    public int highlightedPosition;

    /** 排序按钮可见性标志 */
    public boolean sortVisible;

    /** 与排序按钮可见性一起设置的回调 */
    public Runnable pendingCallback;

    /**
     * May be null, in which case dispatchClick drops every event.
     */
    public FilterItemClickListener onItemClickListener;

    /**
     * Both positions start at -1, so nothing is selected or highlighted. The sort row starts
     * hidden, so data and adapter positions are the same until setSortVisible(true).
     */
    public FilmFilterAdapter(FragmentActivity context) {
        this.themes = new ArrayList<>();
        this.context = context;
        this.selectedPosition = -1;
        this.highlightedPosition = -1;
        this.filterStates = new ArrayMap<>();
        sortVisible = false;
    }

    /**
     * 获取指定数据位置在 adapter 中的实际位置
     * 排序按钮占用第 0 位时，数据位置需 +1
     */
    public final int toAdapterPosition(int dataPosition) {
        // Example: with the sort row shown, data index 0 is adapter position 1; with it hidden,
        // the index comes back unchanged.
        return sortVisible ? dataPosition + 1 : dataPosition;
    }

    /**
     * 获取 adapter 位置对应的数据位置
     * 排序按钮占用第 0 位时，adapter 位置需 -1
     */
    public final int toDataPosition(int adapterPosition) {
        // With the sort row shown, adapter position 0 maps to -1, which onBindViewHolder and
        // dispatchClick reject as out of range.
        return sortVisible ? adapterPosition - 1 : adapterPosition;
    }

    // ==================== 状态控制方法 ====================

    public final void setHighlightedPosition(int position) {
        // Positions here are data indices, not adapter positions; an equal value returns early so
        // no row is rebound for nothing.
        if (this.highlightedPosition == position) {
            return;
        }
        int oldPosition = this.highlightedPosition;
        this.highlightedPosition = position;
        // Only in-range indices are refreshed, so passing -1 rebinds just the old row; each index
        // is converted to its adapter position before the notify.
        if (oldPosition >= 0 && oldPosition < this.themes.size()) {
            this.notifyItemChanged(this.toAdapterPosition(oldPosition));
        }
        if (this.highlightedPosition >= 0 && this.highlightedPosition < this.themes.size()) {
            this.notifyItemChanged(this.toAdapterPosition(this.highlightedPosition));
        }
    }

    /** 设置选中位置 */
    public final void setSelectedPosition(int position) {
        // Unlike setHighlightedPosition, this only stores the data index and notifies no row; the
        // caller must refresh the old and new rows for text colour and arrow to change.
        if (selectedPosition == position) {
            return;
        }
        this.selectedPosition = position;
    }

    /**
     * 设置排序按钮可见性，带回调
     *
     * @param visible  是否显示排序按钮
     * @param callback 回调
     */
    public final void setSortVisible(boolean visible, Runnable callback) {
        // The callback is stored even when visibility does not change, replacing any earlier one.
        // A full refresh is needed because showing or hiding the sort row shifts every adapter
        // position by one.
        boolean wasVisible = this.sortVisible;
        this.sortVisible = visible;
        this.pendingCallback = callback;
        if (wasVisible != visible) {
            notifyDataSetChanged();
        }
    }

    /**
     * 更新滤镜下载状态（供外部调用）
     */
    public final void setDownloadState(int status, String themeKey, float progress) {
        // Only the stored state changes; no row is notified, so the caller must refresh the
        // matching row for the progress to appear.
        FilterState state = this.getFilterState(themeKey);
        state.progress = progress;
        state.status = status;
    }

    /**
     * 根据 themeKey 获取对应的滤镜状态
     */
    public final FilterState getFilterState(String themeKey) {
        ArrayMap<String, FilterState> map = this.filterStates;
        // A missing key gets a default state (status 0, progress 0) that is stored, so lookups
        // made during binding also add entries.
        FilterState state = map.get(themeKey);
        if (state == null) {
            state = new FilterState();
            map.put(themeKey, state);
        }
        return state;
    }

    // ==================== RecyclerView 适配器方法 ====================

    @Override
    public final int getItemCount() {
        // 排序按钮可见时占第一位
        return themes.size() + (sortVisible ? 1 : 0);
    }

    /**
     * View type 1 is the sort row and 0 is every filter row; onCreateViewHolder depends on the
     * same two numbers.
     */
    @Override
    public final int getItemViewType(int position) {
        // 排序按钮可见时 position 0 为排序按钮（viewType 1）
        return (sortVisible && position == 0) ? 1 : 0;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SortButtonViewHolder) {
            // 排序按钮无需绑定数据
            return;
        }

        // Rejects a position that no longer maps to a theme, for example one past the end after
        // themes has shrunk.
        int dataPosition = this.toDataPosition(position);
        if (dataPosition < 0 || dataPosition >= themes.size()) {
            return;
        }
        FilterViewHolder vh = (FilterViewHolder) holder;
        ThemeEntity theme = themes.get(dataPosition);
        // Reading through getFilterState creates a default entry for a theme that has never been
        // downloaded.
        FilterState state = this.getFilterState(theme.key);

        // A non-empty film style image takes priority over the regular icon and is drawn
        // center-cropped with 4 dp rounded corners; the plain icon gets no transform.
        boolean isFilmStyleImage = !TextUtils.isEmpty(theme.filmStyleImage);
        String iconUrl = null;
        if (isFilmStyleImage) {
            iconUrl = theme.filmStyleImage;
        } else {
            iconUrl = theme.getIconUrl();
        }
        Context context = this.context;
        if (isFilmStyleImage) {
            int radius = DensityUtils.dpToPx(context, 4.0f);
            com.bumptech.glide.Glide.with(context)
                    .load(iconUrl)
                    .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                            new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius))
                    .placeholder(R.drawable.preview_ic_filter_placeholder)
                    .into(vh.filterIcon);
        } else {
            com.bumptech.glide.Glide.with(context)
                    .load(iconUrl)
                    .placeholder(R.drawable.preview_ic_filter_placeholder)
                    .into(vh.filterIcon);
        }

        String filterName = "";
        if (!TextUtils.isEmpty(theme.name)) {
            filterName = theme.name;
        }
        // 滤镜名称宽度上限为 12（中文/其他字母/全角 = 2, 其余 = 1），超出截断补"…"
        TextView nameView = vh.nameView;
        String nameToSet = filterName;
        if (!TextUtils.isEmpty(nameToSet)) {
            // Worked example: seven Han characters count 2 each and reach 14 at the seventh, so
            // cutIdx becomes 6 and six characters plus an ellipsis remain; twelve Latin letters
            // total exactly 12 and stay whole.
            int maxWidth4AllPage = 12;
            int width = 0;
            int cutIdx = nameToSet.length();
            // 逐字符计算宽度，到达上限则记录裁切位置
            for (int ci = 0; ci < nameToSet.length(); ci++) {
                char c = nameToSet.charAt(ci);
                int charW = (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN
                        || Character.getType(c) == Character.OTHER_LETTER
                        || (c >= '\uFF00' && c <= '\uFFEF'))
                        ? 2 : 1;
                width += charW;
                if (width > maxWidth4AllPage) {
                    cutIdx = ci;
                    break;
                }
            }
            if (cutIdx < nameToSet.length()) {
                nameToSet = nameToSet.substring(0, cutIdx) + "…";
            }
        }
        nameView.setText(nameToSet);
        // Compares data indices, the same form that setSelectedPosition stores.
        int selected = dataPosition == selectedPosition ? 1 : 0;
        int status = state.status;
        View layoutProgress = vh.progressLayout;
        ImageView ivFilter = vh.filterIcon;
        if (status == 1) {
            // 下载中：封面变暗并显示进度
            ivFilter.setColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP);
            layoutProgress.setVisibility(View.VISIBLE);
            CircleProgressView progressView = vh.progressView;
            progressView.setProgress(state.progress);
        } else {
            // A recycled view may still carry the dim filter and progress of another row, so every
            // status other than 1 resets both.
            ivFilter.clearColorFilter();
            layoutProgress.setVisibility(View.GONE);
        }
        // 0 is View.VISIBLE and 8 is View.GONE, so the favourite mark shows only for frequently
        // used themes.
        int collectVisible = theme.isFrequentUse() ? 0 : 8;
        vh.collectIcon.setVisibility(collectVisible);
        int newVisible = theme.isEnableRedDotForAllFilterPage() ? View.VISIBLE : View.GONE;
        vh.newIcon.setVisibility(newVisible);
        TextView nv = vh.nameView;
        ImageView iv = vh.arrowView;
        if (selected != 0) {
            // 选中态使用白色字体
            nv.setTextColor(0xFFFFFFFF);
            if (theme.hasInspiration()) {
                // 选中项且有灵感内容，显示箭头
                iv.animate().cancel();
                iv.setVisibility(View.VISIBLE);
                iv.setAlpha(1.0f);
                iv.setImageResource(R.drawable.preview_ic_film_arrow);
                iv.clearColorFilter();
            } else {
                // 选中项但无灵感内容，隐藏箭头
                iv.animate().cancel();
                iv.setVisibility(View.GONE);
                iv.setAlpha(0f);
            }
        } else {
            // 未选中态使用 0x66FFFFFF
            nv.setTextColor(0x66FFFFFF);
            iv.animate().cancel();
            iv.setAlpha(0f);
            // An unselected row with inspiration keeps the arrow INVISIBLE instead of GONE, so it
            // still takes up its space and the layout does not shift when the row becomes
            // selected.
            if (theme.hasInspiration()) {
                iv.setVisibility(View.INVISIBLE);
            } else {
                iv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType 1 = 排序按钮行
        if (viewType == 1) {
            // Both layouts are inflated with the adapter's context and attachToRoot false, because
            // RecyclerView attaches item views itself.
            View sortView = LayoutInflater.from(context)
                    .inflate(R.layout.preview_item_film_filter_sort, parent, false);
            return new SortButtonViewHolder(sortView);
        }
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.preview_item_film_filter, parent, false);
        return new FilterViewHolder(itemView);
    }

    // ==================== ViewHolder ====================

    /**
     * 排序按钮 ViewHolder
     */
    public class SortButtonViewHolder extends RecyclerView.ViewHolder {

        public SortButtonViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new com.google.android.material.datepicker.IndexedClickListener(this, 15));
        }
    }

    /**
     * 滤镜列表项 ViewHolder
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {
        public static final int DEFAULT_INDEX = 0;

        public final ImageView filterIcon;
        public final ImageView collectIcon;
        public final ImageView newIcon;
        public final View progressLayout;
        public final CircleProgressView progressView;
        public final TextView nameView;
        public final ImageView arrowView;
        public final View nameLayout;

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            filterIcon = itemView.findViewById(R.id.ivFilter);
            collectIcon = itemView.findViewById(R.id.ivCollect);
            newIcon = itemView.findViewById(R.id.ivNew);
            progressLayout = itemView.findViewById(R.id.layoutProgress);
            progressView = itemView.findViewById(R.id.progressView);
            nameView = itemView.findViewById(R.id.tvFilterName);
            arrowView = itemView.findViewById(R.id.tvSampleArrow);
            nameLayout = itemView.findViewById(R.id.layoutFilterName);

            itemView.setOnClickListener(new com.google.android.material.datepicker.IndexedClickListener(this, 14));

            itemView.setOnLongClickListener(new androidx.core.view.FilmFilterLongClickListener(this, 2));

            nameLayout.setOnClickListener(new androidx.navigation.IndexedClickListener(this, 19));
        }
    }

    // ==================== 对外接口 ====================

    /** 滤镜点击监听器 */
    public interface FilterItemClickListener {
        void onItemClick(int dataPosition, ThemeEntity theme);

        void onItemLongClick(int dataPosition, ThemeEntity theme);

        void onNameClick(int dataPosition, ThemeEntity theme);

        void onSortClick();
    }

    /** Hands a tap on a row to the listener (kind 0 tap, 1 long press, 2 name); false if none was told. */
    public final boolean dispatchClick(RecyclerView.ViewHolder holder, int kind) {
        // getBindingAdapterPosition gives NO_POSITION (-1) for an unbound holder. After
        // conversion, that value or the sort row's position is negative and rejected below.
        int dataPosition = toDataPosition(holder.getBindingAdapterPosition());
        if (onItemClickListener == null || dataPosition < 0 || dataPosition >= themes.size()) {
            return false;
        }
        ThemeEntity theme = themes.get(dataPosition);
        // Any kind other than 0 or 1 is treated as a tap on the name.
        if (kind == 0) {
            onItemClickListener.onItemClick(dataPosition, theme);
        } else if (kind == 1) {
            onItemClickListener.onItemLongClick(dataPosition, theme);
        } else {
            onItemClickListener.onNameClick(dataPosition, theme);
        }
        return true;
    }

    public void setOnItemClickListener(FilterItemClickListener listener) {
        this.onItemClickListener = listener;
    }

}
