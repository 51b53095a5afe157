/*
 * Shows media clips in a RecyclerView, with an optional "add" cell at adapter position 0 that
 * shifts every clip one place, so clip index = position - 1 while showAddItem is true. Selection
 * is held in four linked members: selectedPaths (paths supplied from outside), selectedEntities
 * (path to entity), selectOrder (path to the 1-based number drawn on the badge) and selectedCount,
 * which toggleSelect, selectAll and setSelectedPaths update together. Selection changes redraw
 * rows through Integer payloads: 1 rebinds one row's select state and 2 rebinds every row's,
 * without reloading thumbnails. The pendingRipple and rippleActive flags start and stop the add
 * cell's ripple animation across binds.
 */
package com.renvizo.preview.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.preview.R;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.viewholder.ClipAddViewHolder;
import com.renvizo.preview.viewholder.ClipOverViewHolder;
import com.renvizo.preview.widget.RippleView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import common.CommonUtils;

public class ClipOverViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ClipOverViewAdapter";

    /**
     * In select mode, clip clicks toggle selection (unless selectLocked is set), long clicks are
     * not consumed, and tapping the add cell shows a toast instead of calling onAddClick.
     */
    public boolean selectMode;
    public final Context context;
    public ClipActionListener actionListener;
    public final List<MediaEntity> entities;
    /**
     * Paths set by setSelectedPaths. bindSelectState shows them as selected with the
     * common_black_50 text color, and toggleSelect ignores them unless it is called with manual
     * set to true.
     */
    public final ArrayList<String> selectedPaths = new ArrayList<>();

    /**
     * Keyed by clip path, so each clip's duration is formatted only on its first bind.
     */
    public final ArrayMap<String, String> durationTextCache = new ArrayMap<>();
    public final LayoutInflater inflater;
    /**
     * Adds one extra item at position 0; every position-to-index mapping in this class depends on
     * this flag.
     */
    public boolean showAddItem = true;
    /**
     * Checked only by the content click listener: when true in select mode, a tap opens the clip
     * through onItemClick instead of toggling it.
     */
    public boolean selectLocked;

    /**
     * Insertion-ordered path to 1-based badge number; after a removal toggleSelect renumbers the
     * entries so they stay 1..n with no gaps.
     */
    public final LinkedHashMap<String, Integer> selectOrder = new LinkedHashMap<>();//索引
    /**
     * Mirrors the number of entries in selectOrder and is reported to onSelectCountChanged.
     */
    public int selectedCount = 0;

    /**
     * -1 or 0 means no limit. Only toggleSelect checks it; selectAll and setSelectedPaths do not.
     */
    public int maxSelectCount = -1;
    /**
     * Set once the empty-list hint callback has been scheduled, so it is delivered at most once
     * per adapter.
     */
    public boolean addHintShown = false;
    /**
     * Read on the next bind of the add cell, which starts the ripple and resets this flag to
     * false.
     */
    public boolean pendingRipple;
    /**
     * True while a ripple is running; a later rebind of the add cell uses it to stop the animation
     * on the reused view.
     */
    public boolean rippleActive;
    /**
     * Runs when the ripple's first callback fires, after rippleActive has been reset.
     */
    public Runnable rippleEndCallback;

    /**
     * Not final because refreshSelection and setSelectedPaths replace it with a newly built map.
     */
    public LinkedHashMap<String, MediaEntity> selectedEntities = new LinkedHashMap<>();

    public ClipOverViewAdapter(Context context, ArrayList<MediaEntity> entities) {
        this.entities = entities;
        // The inflater is taken from the passed context, so inflated items use that context's
        // theme.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    /**
     * Resets only the entity and order maps and the count; selectedPaths remains, there is no
     * redraw, and the listener is not told about the new count.
     */
    public void clearSelection() {
        selectedEntities.clear();
        selectOrder.clear();
        selectedCount = 0;
    }

    /**
     * Rebuilds entities from selectedPaths only when nothing is selected yet; otherwise the
     * current selection is kept.
     */
    public void refreshSelection() {
        LinkedHashMap<String, MediaEntity> newSelectedEntities = new LinkedHashMap<>();
        // 如果 selectedEntities 为空，则从 selectedPaths 解析
        if (selectedEntities.isEmpty() && !selectedPaths.isEmpty()) {
            // The rebuilt map follows the order of entities, not of selectedPaths. selectOrder and
            // selectedCount are left unchanged and no redraw is requested.
            for (MediaEntity entity : entities) {
                String path = entity.getPath();
                if (selectedPaths.contains(path)) {
                    newSelectedEntities.put(path, entity);
                }
            }
            selectedEntities.clear();
            selectedEntities = newSelectedEntities;
        }
    }

    /**
     * position is an adapter position and is converted to a clip index below. With manual false,
     * clips listed in selectedPaths cannot be toggled; both click listeners pass false. A position
     * below 0, such as NO_POSITION from a detached holder, is logged and ignored.
     */
    public void toggleSelect(int position, boolean manual) {
        if (position < 0) {
            CommonUtils.logWarn(TAG, "selectChanged position = " + position, null);
            return;
        }
        // With the add cell shown, adapter position 3 maps to clip index 2.
        int adjustedIndex=showAddItem?position-1:position;
        MediaEntity entity = entities.get(adjustedIndex);
        // 已经存在于selectedPaths（导入的片段） 的条目，不允许点击取消
        if(selectedPaths.contains(entity.getPath())&&!manual){
            return;
        }
        // An entity already in the map is deselected; otherwise it is added, as long as the limit
        // allows it.
        MediaEntity mediaEntity = selectedEntities.get(entity.getPath());
        if (mediaEntity != null) {
            selectedEntities.remove(entity.getPath());
            selectOrder.remove(entity.getPath());
            CommonUtils.logDebug(TAG, "updatePosMap mPosMap = " + selectOrder.size(), null);
            // Renumbers in insertion order: with A=1, B=2, C=3, removing B gives A=1, C=2.
            // Changing the value of an existing key does not restructure the LinkedHashMap, so it
            // can be done during iteration.
            int newIndex=0;
            for (Map.Entry<String, Integer> entry : selectOrder.entrySet()) {
                newIndex+=1;
                selectOrder.put(entry.getKey(), newIndex);
            }
            selectedCount = selectedCount - 1;
            // adjustPosition(entities.size()) equals the item count, so every row is rebound with
            // payload 2, because removing one number can shift the numbers shown on other rows.
            int addCount=adjustPosition(entities.size());
            notifyItemRangeChanged(0, addCount, Integer.valueOf(2)); // PAYLOAD_SELECT_VIEW_ALL
        } else {
            // 执行数量检查（如果设置了 maxSelectCount）
            if (maxSelectCount > 0 && selectedEntities.size() >= maxSelectCount) {
                ToastUtils.show(String.format(AppUtils.getAppContext().getString(R.string.commons_publish_max_size), maxSelectCount));
                return; // 不执行选中，直接返回
            }

            selectedEntities.put(entity.getPath(), entity);
            selectedCount = selectedCount + 1;
            // The new entry takes the incremented count, so with 2 selected it gets badge 3.
            selectOrder.put(entity.getPath(), selectedCount);
        }
        // Payload 1 rebinds only this row's select state; it is sent for both adding and removing.
        notifyItemChanged(position, Integer.valueOf(1)); // PAYLOAD_SELECT_SINGLE
        if (actionListener != null) {
            actionListener.onSelectCountChanged(selectedCount);
        }
    }

    /**
     * A null list is ignored and changes nothing. The order numbers follow the list order. With
     * duplicates, one key keeps the later number: ["a","b","a"] gives a=3, b=2 and a count of 2.
     */
    public void setSelectedPaths(ArrayList<String> paths) {
        if (paths == null) {
            return;
        }
        selectedPaths.clear();
        selectedPaths.addAll(paths);

        // 初始化/刷新索引顺序
        selectOrder.clear();
        for (int i = 0; i < selectedPaths.size(); i++) {
            selectOrder.put(selectedPaths.get(i), i + 1);
        }
        // --- 构建新的 selectedEntities：批量处理路径到实体的转换 ---
        LinkedHashMap<String, MediaEntity> newSelectedEntities = new LinkedHashMap<>();
        // 优先处理 selectedEntities 中已有的数据（避免重复解析）
        // 如果 selectedEntities 为空，则从 selectedPaths 解析
        if (selectedEntities.isEmpty()) {
            // 遍历 entities 一次，批量匹配所有路径
            for (MediaEntity entity : entities) {
                // When no entities were selected before, one pass over entities matches every
                // path, and the new map follows the order of entities.
                String path = entity.getPath();
                if (selectedPaths.contains(path)) {
                    newSelectedEntities.put(path, entity);
                }
            }
        } else {
            // 如果 selectedEntities 不为空，优先使用已有的实体对象
            for (int i = 0; i < selectedPaths.size(); i++) {
                // When entities were already selected, the new map follows the order of
                // selectedPaths and reuses existing entity objects where possible.
                String path = selectedPaths.get(i);
                MediaEntity existingEntity = selectedEntities.get(path);
                if (existingEntity != null) {
                    // 直接使用已有的实体对象
                    newSelectedEntities.put(path, existingEntity);
                } else {
                    // Paths not found in the map fall back to a linear search of entities. A path
                    // with no matching entity is left out of the map but is still counted in
                    // selectOrder and selectedCount.
                    for (MediaEntity entity : entities) {
                        if (path != null && path.equals(entity.getPath())) {
                            newSelectedEntities.put(path, entity);
                            break;
                        }
                    }
                }
            }
        }
        // 更新 selectedEntities
        selectedEntities.clear();
        selectedEntities = newSelectedEntities;
        // Counts the distinct paths in selectOrder, not the entities that were found.
        selectedCount = selectOrder.size();
        if (actionListener != null) {
            actionListener.onSelectCountChanged(selectedCount);
        }
        // 若选中路径、实体数据和索引均不为空，刷新整个列表，确保UI与当前选择一致
        if (!selectedPaths.isEmpty() && !entities.isEmpty()&&!selectOrder.isEmpty()) {
            // A full refresh is requested only when paths, entities and order are all non-empty;
            // an empty list of paths updates the state and notifies the listener but does not
            // redraw the rows.
            notifyDataSetChanged();
        }
    }

    /**
     * Already numbered paths keep their order and new ones continue after the current count.
     * Entities with an empty path are skipped and are not counted in selectedCount.
     */
    public void selectAll(boolean select) {
        // Example: with A=1, B=2 selected and entities A, B, C, D, selecting all gives C=3, D=4
        // and a count of 4. Deselecting clears both maps but keeps selectedPaths, which
        // bindSelectState still shows as selected. Neither branch applies maxSelectCount or calls
        // onSelectCountChanged.
        int selectCount = selectedCount;
        if (select) {
            for (MediaEntity entity : entities) {
                if(AppUtils.isEmpty(entity.getPath())){
                    continue;
                }
                selectedEntities.put(entity.getPath(), entity);
                if (selectOrder.get(entity.getPath()) == null) {
                    selectCount = selectCount + 1;
                    selectOrder.put(entity.getPath(), selectCount);
                }
            }
        } else {
            selectedEntities.clear();
            selectOrder.clear();
        }
        if (select) {
            selectedCount = selectCount;
        } else {
            selectedCount = 0;
        }
        // Rebinds the select state of every row, including the add cell, which gets its
        // select-mode alpha through the payload path.
        int addCount=adjustPosition(entities.size());
        notifyItemRangeChanged(0, addCount, Integer.valueOf(2)); // PAYLOAD_SELECT_VIEW_ALL
    }

    // 有添加项时，列表位置比数据下标多 1
    public int adjustPosition(int position) {
        // Converts a clip index or count into adapter terms: with the add cell shown, 5 clips
        // become 6 items.
        return showAddItem ? position + 1 : position;
    }

    /**
     * The positions passed to onItemClick and onItemLongClick are clip indices, already shifted
     * past the add cell.
     */
    public interface ClipActionListener {

        void onAddClick();

        void onItemClick(int position, View view);

        void onSelectCountChanged(int selectedCount);

        void onItemLongClick(int position);

        /**
         * Default no-op; onBindViewHolder calls it at most once, with the add cell's view, when
         * that cell is bound while the list is empty.
         */
        default void onAddItemShown(View view) {
        }


    }

    /**
     * A clip is drawn as selected if it is in selectedEntities or in selectedPaths. Its badge
     * number comes from selectOrder when present, otherwise from its place in selectedPaths.
     * Outside select mode only the mask and indicator are hidden, and the badge text is left as it
     * was.
     */
    public void bindSelectState(ClipOverViewHolder holder, MediaEntity clipItem) {
        if (selectMode) {
            holder.selectMask.setVisibility(View.VISIBLE);
            // -1 when the clip is not in selectedPaths; this index decides both the fallback
            // number and the text color below.
            int index = selectedPaths.indexOf(clipItem.getPath());
            MediaEntity selItem = selectedEntities.get(clipItem.getPath());
            if (selItem != null || index >= 0) {
                holder.selectIndicator.setVisibility(View.VISIBLE);
                holder.selectOrderText.setBackgroundResource(R.drawable.preview_bg_circle_select);
                Integer order = selectOrder.get(clipItem.getPath());
                if (order != null) {
                    holder.selectOrderText.setText(String.valueOf(order));
                } else {
                    // A path at index 0 of selectedPaths with no entry in selectOrder shows "1".
                    holder.selectOrderText.setText(String.valueOf(index + 1));
                }
                // Clips from selectedPaths get the common_black_50 text color; clips selected here
                // get common_black.
                if (index >= 0) {
                    holder.selectOrderText.setTextColor(context.getResources().getColor(R.color.common_black_50));
                } else {
                    holder.selectOrderText.setTextColor(context.getResources().getColor(R.color.common_black));
                }
            } else {
                //释放状态
                holder.selectIndicator.setVisibility(View.GONE);
                holder.selectOrderText.setBackgroundResource(R.drawable.preview_ic_not_picker2);
                holder.selectOrderText.setText("");
            }
        } else {
            holder.selectMask.setVisibility(View.GONE);
            holder.selectIndicator.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        if (showAddItem) {
            // A null entity list gives 0 items, even when the add cell is enabled.
            return entities != null ? entities.size() + 1 : 0;
        } else {
            return entities != null ? entities.size() : 0;
        }
    }

    public void refreshItems() {
        // Payload 1 on every row rebinds the select state of clip rows and the alpha of the add
        // cell; thumbnails are not reloaded.
        notifyItemRangeChanged(0, adjustPosition(entities.size()), Integer.valueOf(1));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The add cell has no clip data; its bind only handles the ripple and the empty-list hint,
        // then returns.
        if (AddVH == getItemViewType(position)) {
            CommonUtils.logDebug(TAG, "onBindViewHolder add VIew", null);
            if (pendingRipple) {
                RippleView rv = holder.itemView.findViewById(R.id.rippleView);
                // The first callback clears rippleActive and runs rippleEndCallback; the second
                // sets rippleActive.
                rv.startAnimIfIdle(
                        () -> {
                            rippleActive = false;
                            if (rippleEndCallback != null) {
                                rippleEndCallback.run();
                            }
                        },
                        () -> {
                            rippleActive = true;
                        }
                );
                // Reset here so later rebinds of the add cell do not start the ripple again.
                pendingRipple = false;
            } else if (rippleActive) {
                // 复用场景：上一次启动的涟漪仍在播放，直接停止
                RippleView rv = holder.itemView.findViewById(R.id.rippleView);
                rv.stopAnim();
            }
            // 首次展示添加项且列表为空时回调，用于显示提示
            if (!addHintShown && entities.isEmpty()) {
                // addHintShown is set only when a listener is present, so a listener attached
                // later can still receive the hint on a following bind.
                if (actionListener != null) {
                    addHintShown = true;
                    // 延迟到布局完成后再定位
                    holder.itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            actionListener.onAddItemShown(holder.itemView);
                        }
                    });
                }
            }
            return;
        }

        ClipOverViewHolder content = (ClipOverViewHolder) holder;
        // Converts the adapter position back to a clip index, skipping the add cell.
        int adjustmentIndex = showAddItem ? position - 1 : position;
        MediaEntity clipItem = entities.get(adjustmentIndex);
        String path = clipItem.getPath();
        String thumbnailPath = path;
        RequestBuilder<Drawable> request;
        if (clipItem.isPreelNoThumbnail()) {
            // frameOf takes microseconds, so half the duration is multiplied by 1000; a duration
            // of 10000 requests the frame at 5,000,000 µs.
            com.bumptech.glide.request.RequestOptions requestOptions = com.bumptech.glide.request.RequestOptions.frameOf(clipItem.getDuration() / 2 * 1000L);
            requestOptions.set(VideoDecoder.FRAME_OPTION, 2);
            request = Glide.with(context).load(clipItem.getPath());
            request.apply(requestOptions);
            thumbnailPath = clipItem.getPath();
        } else {
            // A stored first-frame image is preferred when present; otherwise the clip's own path
            // is loaded.
            if (!AppUtils.isEmpty(clipItem.getFirstFramePath())) {
                request = Glide.with(context).load(clipItem.getFirstFramePath());
                thumbnailPath = clipItem.getFirstFramePath();

            } else {
                request = Glide.with(context).load(path);
            }
        }

        // 以路径和修改时间作为缓存签名
        if (!AppUtils.isEmpty(thumbnailPath)) {
            // When the file exists, the key is the path joined with its modification time, so an
            // edited file gets a new cache key. When it does not exist, the current time is used,
            // which gives a different key on each bind.
            File thumbnailFile = new File(thumbnailPath);
            long lastModified = thumbnailFile.exists() ?
                    thumbnailFile.lastModified() :
                    System.currentTimeMillis();
            request.signature(new com.bumptech.glide.signature.ObjectKey(thumbnailPath + "_" + lastModified));
        }
        request.centerCrop();
        request.into(content.thumbnail);
        // The cache is keyed by the clip path even when the thumbnail came from a first-frame
        // path.
        String durationTxt = durationTextCache.get(path);
        if (durationTxt == null) {
            durationTxt = CommonUtils.formatDuration(clipItem.getDuration() / 1000);
            durationTextCache.put(path, durationTxt);
        }
        // Live clips show the live icon in place of the duration. Pictures hide the duration,
        // though its text is still set.
        if (clipItem.isLive()) {
            content.liveIcon.setVisibility(View.VISIBLE);
            content.durationText.setVisibility(View.GONE);
        } else {
            if (clipItem.isPicture()) {
                content.durationText.setVisibility(View.GONE);
            } else {
                content.durationText.setVisibility(View.VISIBLE);
            }
            content.liveIcon.setVisibility(View.GONE);
            content.durationText.setText(durationTxt);
        }
        bindSelectState(content, clipItem);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The add cell's click behavior is fixed when it is created and reads selectMode at click
        // time, so toggling the mode needs no rebind for the click to change.
        if (AddVH == viewType) {
            View addView = inflater.inflate(R.layout.preview_item_clip_add, parent, false);
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (selectMode) {
                        String message = AppUtils.getAppContext().getResources().getString(R.string.common_tips_cant_import);
                        ToastUtils.showWithDuration(message, Toast.LENGTH_SHORT);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (actionListener != null) {
                        actionListener.onAddClick();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            ClipAddViewHolder clipAddViewHolder = new ClipAddViewHolder(addView);
            // The import text is hidden and the icon centered here, and again on each payload
            // rebind.
            clipAddViewHolder.importText.setVisibility(View.GONE);
            clipAddViewHolder.centerIcon();
            return clipAddViewHolder;
        }
        ClipOverViewHolder viewHolder = new ClipOverViewHolder(inflater.inflate(R.layout.preview_item_clip_overview, parent, false));
        // getBindingAdapterPosition can return NO_POSITION (-1) for a detached holder;
        // toggleSelect rejects it through its position < 0 check.
        viewHolder.selectListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                int position = viewHolder.getBindingAdapterPosition();
                toggleSelect(position, false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        // In select mode without the lock, a tap toggles selection; otherwise the clip index,
        // shifted past the add cell, is sent to onItemClick.
        viewHolder.contentListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (selectMode && !selectLocked) {
                    CommonUtils.trackEvent("albumPage_manage_photo");
                    int position = viewHolder.getBindingAdapterPosition();
                    toggleSelect(position, false);
                } else {
                    int position = viewHolder.getBindingAdapterPosition();
                    int adjustmentPosition = showAddItem ? position - 1 : position;
                    actionListener.onItemClick(adjustmentPosition, v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        // Consumes the long click only outside select mode and only when a listener is set;
        // returning false lets the normal click handling continue.
        viewHolder.contentLongListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!selectMode) {
                    if (actionListener != null) {
                        int position = viewHolder.getBindingAdapterPosition();
                        int adjustmentPosition = showAddItem ? position - 1 : position;
                        actionListener.onItemLongClick(adjustmentPosition);
                        return true;
                    }
                }
                return false;
            }
        };
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Without payloads this falls back to the full bind. Only the first payload is read: 1 and
        // 2 both rebind just the select state of clip rows, the add cell gets alpha 0.3 in select
        // mode, and a payload that is not an Integer leaves the row unchanged.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Object payload = payloads.get(0);
            if (payload instanceof Integer) {
                //选择编辑
                Integer indexPayload = (Integer) payload;
                if (holder instanceof ClipOverViewHolder) {
                    ClipOverViewHolder viewHolder = (ClipOverViewHolder) holder;
                    int adjustmentPosition = showAddItem ? position - 1 : position;
                    MediaEntity entity = entities.get(adjustmentPosition);
                    if (indexPayload == 1) {
                        bindSelectState(viewHolder, entity);
                    } else if (indexPayload == 2) {
                        bindSelectState(viewHolder, entity);
                    }
                } else if (holder instanceof ClipAddViewHolder) {
                    ClipAddViewHolder clipAddViewHolder = (ClipAddViewHolder) holder;
                    if (selectMode) {
                        clipAddViewHolder.itemLayout.setAlpha(0.3f);
                    } else {
                        clipAddViewHolder.itemLayout.setAlpha(1f);
                    }
                    clipAddViewHolder.importText.setVisibility(View.GONE);
                    clipAddViewHolder.centerIcon();
                }
            } else {
                return;
            }
        }
    }

    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    static final int AddVH = 1;
    static final int ContentVH = 2;

    @Override
    public int getItemViewType(int position) {
        // Only position 0 becomes the add cell, and only while showAddItem is set.
        return showAddItem && position == 0 ? AddVH : ContentVH;
    }
}
