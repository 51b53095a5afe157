/*
 * Provides a ratio picker: a horizontally scrolling row of ratio items beside an icon that shows
 * the current ratio. Its layout is inflated only on the first setVisibility(VISIBLE), and
 * updateRatioList relies on that, because itemList, scrollView and currRatioIcon are assigned only
 * then. updateRatioList rebuilds one view and one RatioItemHolder per shown item and marks the one
 * matching displayRatio. Each item's click handler moves the selection, calls setCurrRatio,
 * reports through ItemClickCallback, and then either hides the panel or, under the film skin,
 * scrolls the choice to the middle. An orientation other than 2 rotates items by 90 degrees and,
 * outside the film skin, swaps some ratio values.
 */
package com.renvizo.preview.widget;

import logging.Logger2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.SkinUtils;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.R;
import com.renvizo.preview.bean.RatioItemInfo;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import v4.ItemClickCallback;

public class RatioSelectView extends RelativeLayout {
    /**
     * Untyped copy of the last list given to updateRatioList; the build loop walks it by index.
     */
    public final ArrayList ratios = new ArrayList();
    public final LayoutInflater inflater;

    /**
     * The same list reference passed to updateRatioList; click handlers look items up in it by
     * position.
     */
    public List<RatioItemInfo> ratioItems = new ArrayList<>();
    /**
     * Width of the spacer views placed around film-skin items, set to 30dp (scaled) at first
     * inflate.
     */
    public int itemSpacing;//目前只用在胶卷里
    public List<RatioItemInfo> initialList = new ArrayList<>();
    /**
     * One holder per item view actually added, in display order; used to move the selection on
     * click and to find the selected view when scrolling.
     */
    public final ArrayList holders = new ArrayList();
    public int currRatio;
    /**
     * The ratio the row highlights. Under orientation 2 or the film skin it equals currRatio;
     * otherwise it may be a swapped value, so currRatio 916 is shown as 169.
     */
    public int displayRatio;
    public ItemClickCallback<RatioItemInfo> onItemClickListener;
    public boolean inflated = false;
    public Runnable onHidden;
    public boolean enableItem = true;
    public int orientation = 2;
    /**
     * Keyed by mVideoRatio; a later entry with the same ratio replaces an earlier one. It is never
     * cleared, so keys from earlier lists survive later updates.
     */
    public final HashMap ratioMap = new HashMap();
    /**
     * Under the film skin, lets an item whose mVideoRatioFrontLand equals displayRatio be marked
     * selected as well.
     */
    public boolean portraitByLand = false;

    /**
     * Under the film skin the view stays visible and only a log line is written; otherwise it
     * becomes GONE. onHidden runs in both cases.
     */
    public final void hide() {
        if (SkinUtils.isFilmSkinEnabled()) {
            Logger2.debug("RatioSelectView", "hide: " + this, null);
        } else {
            setVisibility(GONE);
        }
        Runnable onHidden = this.onHidden;
        if (onHidden != null) onHidden.run();
    }

    public void setOnItemClickListener(ItemClickCallback<RatioItemInfo> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public RatioSelectView(@NonNull Context context) {
        this(context, null);
    }

    public RatioSelectView(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Centers the selected item in the scroll view. It takes the first holder whose label is
     * selected, then adds up the widths of every itemList child before it, including film-skin
     * spacers. For example, with 30px spacers and 80px items, the third item starts at
     * 30+80+30+80+30 = 250, so its center is 290. In a 200px-wide scroll view that gives scrollX =
     * 290 - 100 = 190.
     */
    public final void scrollToSelectedItem() {
        // Returns before the first inflate, before any update, or when no item was added.
        if (scrollView == null || itemList == null || holders.isEmpty()) return;

        int selectedIndex = -1;
        for (int i = 0; i < holders.size(); i++) {
            RatioItemHolder holder = (RatioItemHolder) holders.get(i);
            if (holder.nameView != null && holder.nameView.isSelected()) {
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex < 0) return;

        View targetChild = ((RatioItemHolder) holders.get(selectedIndex)).itemView;
        if (targetChild == null) return;

        // UNSPECIFIED specs let a child with a wrap or match width, which are negative constants,
        // report its natural width. A non-negative layout width is used as is.
        int layoutWidth = View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int layoutHeight = View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int itemStart = 0;
        for (int i = 0; i < itemList.getChildCount(); i++) {
            View child = itemList.getChildAt(i);
            if (child == targetChild) {
                break;
            }
            int childWidth = 0;
            if (child.getLayoutParams() == null) {
                child.measure(layoutWidth, layoutHeight);
                childWidth = child.getMeasuredWidth();
            } else {
                if (child.getLayoutParams().width >= 0) {
                    childWidth = child.getLayoutParams().width;
                } else {
                    child.measure(layoutWidth, layoutHeight);
                    childWidth = child.getMeasuredWidth();
                }
            }
            itemStart += childWidth;
        }

        int itemWidth = 0;
        if (targetChild.getLayoutParams() == null) {
            targetChild.measure(layoutWidth, layoutHeight);
            itemWidth = targetChild.getMeasuredWidth();
        } else {
            if (targetChild.getLayoutParams().width >= 0) {
                itemWidth = targetChild.getLayoutParams().width;
            } else {
                targetChild.measure(layoutWidth, layoutHeight);
                itemWidth = targetChild.getMeasuredWidth();
            }
        }

        final int itemCenter = itemStart + itemWidth / 2;
        final int finalSelectedIndex = selectedIndex;
        // The scroll runs 350 ms later, and the scroll view width is read inside the task rather
        // than now. The max with 0 stops items near the start from asking for a negative scroll.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int scrollViewWidth = scrollView.getWidth();
                int scrollX = Math.max(0, itemCenter - scrollViewWidth / 2);
                scrollView.smoothScrollTo(scrollX, 0);
                Logger2.log("RatioSelectView", "scrollToSelectedItem: index=" + finalSelectedIndex + ", scrollX=" + scrollX);
            }
        }, 350);
    }



    public void setPortraitByLandRatioMode(boolean portrait) {
        portraitByLand = portrait;
    }

    /**
     * Rebuilds all item views. The layout must already be inflated through setVisibility(VISIBLE),
     * because itemList, scrollView and currRatioIcon are only assigned there. An empty list
     * returns before any state changes.
     */
    public final void updateRatioList(List<RatioItemInfo> data) {
        int fewItemsLimit = 5;
        if (AppUtils.isEmptyList(data)) {
            return;
        }
        ratioItems = data;
        Iterator iterator = data.iterator();

        while(iterator.hasNext()) {
            RatioItemInfo info = (RatioItemInfo)iterator.next();
            ratioMap.put(info.mVideoRatio, info);
        }

        ratios.clear();
        ratios.addAll(data);
        itemList.removeAllViews();
        float rotateDegree;
        // With orientation 2 or the film skin, displayRatio equals currRatio. Otherwise the switch
        // maps 23 to 32, 34 to 43 and 916 to 169, and any other value, including 11, leaves
        // displayRatio as it was.
        if (orientation == 2) {
            displayRatio = currRatio;
        } else {
            if (SkinUtils.isFilmSkinEnabled()){
                displayRatio = currRatio;
            } else {
                switch (currRatio) {
                    case 11:
                    default:
                        break;
                    case 23:
                        displayRatio = 32;
                        break;
                    case 34:
                        displayRatio = 43;
                        break;
                    case 916:
                        displayRatio = 169;
                        break;
                }
            }
        }
        Context context = getContext();
        boolean notPortrait = orientation != 2;
        // When orientation is not 2, each item gets 15dp left and right margins and the list a
        // 13.5dp end margin; with orientation 2 the items get no margin and the list an 11.5dp end
        // margin.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemList.getLayoutParams();
        int margin = 0;
        if (notPortrait) {
            margin = DensityUtils.dpToPx(context, 15);
            layoutParams.setMarginEnd(DensityUtils.dpToPx(getContext(), 13.5f));
        } else {
            layoutParams.setMarginEnd(DensityUtils.dpToPx(getContext(), 11.5f));
        }

        holders.clear();
        // Item padding on each side is 15.8dp. With orientation other than 2 it becomes 6dp above
        // five items and 12dp up to five, and the icon turns 90 degrees for orientation 0 and -90
        // otherwise.
        int dp = DensityUtils.dpToPx(getContext(), 15.8f);
        if (orientation != 2) {
            currRatioIcon.setRotation(orientation == 0 ? 90.0F : -90.0F);
            dp = DensityUtils.dpToPx(getContext(), ratios.size() > fewItemsLimit ? 6.0F : 12.0F);
        }

        int count = 0;
        int index = 0;
        int size = ratios.size();

        if (SkinUtils.isFilmSkinEnabled()){
            Logger2.debug("RatioSelectView","updateRatioList: mCurrOrientation = " + orientation,null);
        }else {
            // Outside the film skin the scroll view's left padding is 14dp for up to five items
            // and 7dp for more; rotateDegree only carries that dp value.
            if (ratios.size() <= fewItemsLimit) {
                rotateDegree = 14.0F;
                scrollView.setPadding(DensityUtils.dpToPx(getContext(), rotateDegree), 0, 0, 0);
            } else {
                rotateDegree = 7.0F;
                scrollView.setPadding(DensityUtils.dpToPx(getContext(), rotateDegree), 0, 0, 0);
            }
        }


        // count and index rise together on every pass, skipped items included. That keeps each
        // click position equal to the item's index in ratios and ratioItems.
        while (true) {
            if (index >= size) {
                return;
            }

            RatioItemInfo item = (RatioItemInfo)ratios.get(index);
            if (SkinUtils.isFilmSkinEnabled()){
                Logger2.debug("RatioSelectView", "updateRatioList: " + ratios,null);
            }else {
                // Outside the film skin with orientation other than 2, items 916, 34 and 23 get no
                // view and no holder, leaving their swapped values as the shown choices.
                if (orientation != 2) {
                    int ratio = item.mVideoRatio;
                    if (ratio == 916 || ratio == 34 || ratio == 23) {
                        ++count;
                        ++index;
                        continue;
                    }
                }
            }
            // Under the film skin a spacer of width itemSpacing goes before each item and one more
            // after the last, so n items get n + 1 spacers.
            if (SkinUtils.isFilmSkinEnabled()){
                View line = new View(getContext());
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(itemSpacing, 1);
                itemList.addView(line, lineParams);
            }
            View itemView;

            if (SkinUtils.isFilmSkinEnabled()){
                itemView = inflater.inflate(R.layout.preview_item_ratio2_film, this.itemList, false);
                itemList.addView(itemView);
            } else {
                itemView = inflater.inflate(R.layout.preview_item_ratio2, itemList, false);
                itemView.setPadding(dp, 0, dp, 0);
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) lp;
                    marginParams.leftMargin = margin;
                    marginParams.rightMargin = margin;
                }
                itemList.addView(itemView);
            }
            TextView nameView = itemView.findViewById(R.id.tvName);
            nameView.setText(item.mShowText);
            RatioItemHolder holder = new RatioItemHolder();
            holder.nameView = nameView;
            holder.itemView = itemView;
            if (orientation != 2) {
                itemView.setRotation(orientation == 0 ? 90.0F : -90.0F);
            }

            // Under the film skin, the icon for the matched item comes from a fixed table for 34,
            // 916, 11, 43 and 169, and the item's own mImageResId is used for any other ratio.
            // Outside the film skin mImageResId is always used.
            if (item.mVideoRatio == displayRatio) {
                nameView.setSelected(true);
                if (SkinUtils.isFilmSkinEnabled()) {
                    if (displayRatio == 34){
                        currRatioIcon.setImageResource(R.drawable.preview_ratio_select_ic_3_4);
                    }else {
                        if (displayRatio == 916){
                            currRatioIcon.setImageResource(R.drawable.preview_ratio_select_ic_9_16);
                        }else {
                            if (displayRatio == 11){
                                currRatioIcon.setImageResource(R.drawable.preview_ratio_select_ic_1_1);
                            }else {
                                if (displayRatio == 43){
                                    currRatioIcon.setImageResource(R.drawable.preview_ratio_select_ic_4_3);
                                }else {
                                    if (displayRatio == 169){
                                        currRatioIcon.setImageResource(R.drawable.preview_ratio_select_ic_16_9);
                                    }else {
                                        currRatioIcon.setImageResource(item.mImageResId);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    currRatioIcon.setImageResource(item.mImageResId);
                }
            }else{
                // With portraitByLand set, a film-skin item can also be selected through
                // mVideoRatioFrontLand. The icon is then 4_3 when displayRatio is 34 or
                // PreviewActivity.sCurrVideoRatio is 43, 16_9 for 916 or 169, 1_1 for 11, and the
                // item's own otherwise. More than one label can end up selected; scrolling uses
                // the first.
                if (SkinUtils.isFilmSkinEnabled()) {
                    if (!portraitByLand || item.mVideoRatioFrontLand != displayRatio) {
                    } else {
                        nameView.setSelected(true);
                        if (displayRatio == 34 || PreviewActivity.sCurrVideoRatio == 43){
                            currRatioIcon.setImageResource(R.drawable.preview_ratio_select_ic_4_3);
                        }else {
                            if (displayRatio != 916 && displayRatio != 169){
                                if (displayRatio == 11){
                                    currRatioIcon.setImageResource(R.drawable.preview_ratio_select_ic_1_1);
                                }else {
                                    currRatioIcon.setImageResource(item.mImageResId);
                                }
                            } else {
                                currRatioIcon.setImageResource(R.drawable.preview_ratio_select_ic_16_9);
                            }
                        }
                    }
                }
            }
            holders.add(holder);
            // Captured per item so the handler knows its index in ratioItems.
            final int position = count;
            itemView.setOnClickListener(new OnClickListener() {

                @Override
                @SensorsDataInstrumented
                public final void onClick(View v) {
                    // With items disabled, the click is tracked and ignored, and the selection
                    // stays as it was.
                    if (!enableItem) {
                        Logger2.info("RatioSelectView", "mEnableItem false return", null);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // Exactly the clicked view's label becomes selected; all others are cleared.
                    Iterator iterator = holders.iterator();
                    while(iterator.hasNext()) {
                        RatioItemHolder holder = (RatioItemHolder)iterator.next();
                        if (v == holder.itemView) {
                            holder.nameView.setSelected(true);
                        } else {
                            holder.nameView.setSelected(false);
                        }
                    }
                    // Outside the film skin with orientation other than 2, a click on 43 or 169 is
                    // turned back into the 34 or 916 entry through ratioMap. If the map lacks that
                    // key, item is null and the click ends after tracking.
                    RatioItemInfo rawItem = (RatioItemInfo)ratioItems.get(position);
                    RatioItemInfo item;
                    if (!SkinUtils.isFilmSkinEnabled()){
                        if (orientation != 2){
                            switch (rawItem.mVideoRatio){
                                case 43:
                                    rawItem = (RatioItemInfo) ratioMap.get(34);
                                    item = rawItem;
                                    break;
                                default:
                                    item = rawItem;
                                    break;
                                case 169:
                                    rawItem = (RatioItemInfo)ratioMap.get(916);
                                    item = rawItem;
                                    break;
                            }
                        }else {
                            item = (RatioItemInfo)ratioItems.get(position);
                        }
                    }else {
                        item = (RatioItemInfo)ratioItems.get(position);
                    }
                    if (item == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (SkinUtils.isFilmSkinEnabled()){
                        // Under the film skin, choosing the ratio already shown only calls hide(),
                        // which logs and runs onHidden without touching currRatio or the callback.
                        if (item.mVideoRatio == displayRatio){
                            hide();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                    }
                    // Updates both currRatio and displayRatio; the rows are not rebuilt, so the
                    // highlight done above stands.
                    setCurrRatio(item.mVideoRatio);
                    // Same ratio-to-icon table as the build loop. A ratio outside it uses
                    // mImageLandScapeResId when orientation is not 2 and mImageResId otherwise.
                    if (SkinUtils.isFilmSkinEnabled()){
                        RatioItemInfo debugItem = item;
                        if (item.mVideoRatio == 34){
                            currRatioIcon.setImageResource(R.drawable.preview_ratio_select_ic_3_4);
                        }else {
                            if (debugItem.mVideoRatio == 916){
                                currRatioIcon.setImageResource(R.drawable.preview_ratio_select_ic_9_16);
                            } else {
                                if (debugItem.mVideoRatio == 11){
                                    currRatioIcon.setImageResource(R.drawable.preview_ratio_select_ic_1_1);
                                }else{
                                    if (debugItem.mVideoRatio == 43){
                                        currRatioIcon.setImageResource(R.drawable.preview_ratio_select_ic_4_3);
                                    }else {
                                        if (debugItem.mVideoRatio == 169){
                                            currRatioIcon.setImageResource(R.drawable.preview_ratio_select_ic_16_9);
                                        } else {
                                            if (orientation != 2)
                                            {
                                                currRatioIcon.setImageResource(item.mImageLandScapeResId);
                                            } else{
                                                currRatioIcon.setImageResource(item.mImageResId);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        Logger2.debug("RatioSelectView", "after item click: " + item,null);
                    }
                    ItemClickCallback onItemClickListener = RatioSelectView.this.onItemClickListener;
                    if (onItemClickListener != null) {
                        // The callback gets the displayed position but the possibly swapped item,
                        // so clicking 169 at position 4 reports position 4 with the 916 entry.
                        onItemClickListener.onItemClick(position, item);
                    }
                    // 胶卷方案，获取到最新选中的比例，滑动到某个位置
                    if (!SkinUtils.isFilmSkinEnabled()) {
                        // Outside the film skin a choice closes the panel the same way hide()
                        // does; the film skin keeps it open and recenters instead.
                        setVisibility(GONE);
                        Runnable onHidden = RatioSelectView.this.onHidden;
                        if (onHidden != null) onHidden.run();
                    } else {
                        scrollToSelectedItem();
                    }
                    // Each path out of onClick calls trackViewOnClick exactly once.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            if (SkinUtils.isFilmSkinEnabled()){
                if (index == size-1){
                    View line = new View(getContext());
                    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(itemSpacing, 1);
                    itemList.addView(line, lineParams);
            }
            }

            ++count;
            ++index;
        }
    }

    /**
     * These three stay null until the first setVisibility(VISIBLE) inflates the layout.
     */
    public ImageView currRatioIcon;
    public HorizontalScrollView scrollView;
    public LinearLayout itemList;

    /**
     * When set, isShowing reports this view's visibility instead of the panel's own.
     */
    public View anchorView;

    @Override
    public void setVisibility(int visibility) {
        // The layout is inflated lazily on first show and only once, because the inflated flag
        // stops a second inflate.
        if (visibility == View.VISIBLE && !inflated) {
            // The film skin uses its own list layout and sets the spacer width at this point; the
            // plain layout needs no spacing.
            if (SkinUtils.isFilmSkinEnabled()){
                inflater.inflate(R.layout.preview_ratio_list_film, this, true);
                itemSpacing = DensityUtils.dpToPxScaled(getContext(), 30);
            } else {
                inflater.inflate(R.layout.preview_ratio_list, this, true);
            }
            itemList = findViewById(R.id.itemList);
            scrollView = findViewById(R.id.scrollView);
            currRatioIcon = findViewById(R.id.ivCurrRatio);
            // Outside the film skin, tapping the current-ratio icon closes the panel and runs
            // onHidden; under the film skin it only logs.
            currRatioIcon.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public final void onClick(View v) {
                    if(SkinUtils.isFilmSkinEnabled()){
                        Logger2.debug("RatioSelectView", "click current ratio",null);
                    }else {
                        setVisibility(GONE);
                        Runnable onHidden = RatioSelectView.this.onHidden;
                        if (onHidden != null) onHidden.run();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            inflated = true;
        }
        // Runs on every call, so the requested visibility applies whether or not an inflate just
        // happened.
        super.setVisibility(visibility);

    }

    public void setInialList(List<RatioItemInfo> data) {
        initialList = data;
    }

    public void setEnableItem(boolean enable) {
        enableItem = enable;
    }

    /**
     * Read at the next updateRatioList and on later clicks; changing it alone does not rebuild the
     * rows.
     */
    public void setCurrOrientation(int mode) {
        orientation = mode;
    }

    /**
     * Also sets displayRatio, so the next updateRatioList remaps from this value when orientation
     * is not 2.
     */
    public void setCurrRatio(int ratio) {
        currRatio = ratio;
        displayRatio = ratio;
    }

    public void setRunnableOnHidden(Runnable run) {
        onHidden = run;
    }

    public final boolean isShowing() {
        return anchorView != null ? anchorView.getVisibility() == VISIBLE : getVisibility() == VISIBLE;
    }

    /**
     * Pairs an item's root view with its name label; the label's selected state marks the chosen
     * ratio.
     */
    public static final class RatioItemHolder {
        public TextView nameView;
        public View itemView;

        public int index;
    }
}
