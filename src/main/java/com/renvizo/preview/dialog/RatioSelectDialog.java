/*
 * Full-screen bottom sheet that draws a grid of ratio choices from sourceRatioItems and marks the
 * one matching selectedRatio. The items must be in sourceRatioItems before the view is created.
 * onViewCreated copies them into ratioItems, allRatioItems and ratioItemMap and derives
 * selectedRatio from originalRatio and ratioStyle. It then inflates one item view per shown
 * choice, placing each by translation and keeping a RatioViewHolder for it. onCreateView and
 * onStart shape the window and its width.
 */
package com.renvizo.preview.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.renvizo.preview.R;
import com.renvizo.preview.bean.RatioItemInfo;

import callback.OnRatioItemClickListener;
import common.CollectionUtils;
import listener.DropDownClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import util.DensityUtils;
import util.ScreenConfig;
import util.ScreenUtils;

public class RatioSelectDialog extends BottomSheetDialogFragment {
    /**
     * Refilled from the source items on each view creation; the index handed to each
     * RatioItemClickListener is a position in this list.
     */
    public final ArrayList allRatioItems;
    public final ArrayList ratioViewHolders;
    public final boolean isFullScreen;
    public OnRatioItemClickListener<RatioItemInfo> itemClickListener;
    public ViewGroup ratioContainer;
    public LayoutInflater layoutInflater;
    /**
     * Ratio the sheet starts from; with ratioStyle 2 it becomes the selection unchanged.
     */
    public int originalRatio;
    public final int ratioStyle;
    public int selectedRatio;
    /**
     * Keyed by mVideoRatio, so of several items sharing a ratio only the last one stays in the
     * map.
     */
    public final HashMap ratioItemMap;
    public List<RatioItemInfo> ratioItems = new ArrayList<>();

    /**
     * Input list, read only in onViewCreated; when it is empty no items are drawn and ratioItems
     * keeps its empty list.
     */
    public final ArrayList<RatioItemInfo> sourceRatioItems = new ArrayList<>();
    public View rootView;

    public RatioSelectDialog() {
        this.allRatioItems = new ArrayList();
        this.ratioViewHolders = new ArrayList();
        this.isFullScreen = true;
        this.ratioStyle = 2;
        this.ratioItemMap = new HashMap();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored fragment is built through the no-arg constructor without the item list or
        // listener, so it dismisses itself instead of showing without them.
        if (savedInstanceState != null) {
            this.dismissAllowingStateLoss();
        }
        this.setStyle(STYLE_NORMAL, R.style.preview_Dialog_FullScreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.preview_bottom_sheet_ratio_select, container, false);
        Window window = requireDialog().getWindow();
        if (window != null) {
            // No dimming behind the sheet. Translucent navigation is cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set because setNavigationBarColor only takes
            // effect with that combination.
            window.setDimAmount((float) 0);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(this.getResources().getColor(R.color.common_theme_black_1A));
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        float scale = ScreenConfig.scale;
        // At a scale of exactly 1 the layout is left as inflated; otherwise the root is widened to
        // the screen width and centered. Only FrameLayout and RelativeLayout params are handled,
        // and other types stay unchanged.
        if (Float.compare(scale, (float) 1) != 0) {
            View container = rootView;
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) layoutParams).width = ScreenUtils.getScreenWidth();
                ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER_HORIZONTAL;
                container.setLayoutParams(layoutParams);
            } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) layoutParams).width = ScreenUtils.getScreenWidth();
                ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL);
                container.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.ratioContainer = rootView.findViewById(R.id.ratioLayout);
        this.layoutInflater = LayoutInflater.from(this.getContext());
        ArrayList<RatioItemInfo> ratioItems = this.sourceRatioItems;
        if (!CollectionUtils.isEmpty(ratioItems)) {
            this.ratioItems = ratioItems;
            for (RatioItemInfo it : ratioItems) {
                this.ratioItemMap.put(it.mVideoRatio, it);
            }
            ArrayList allRatioItems = this.allRatioItems;
            allRatioItems.clear();
            allRatioItems.addAll(ratioItems);
            // Clearing old views here and old holders below keeps a repeated view creation from
            // stacking duplicate items.
            this.ratioContainer.removeAllViews();
            int ratioStyle = this.ratioStyle;
            // Style 2 selects originalRatio unchanged. Any other style maps 34 to 43 and 916 to
            // 169, leaves selectedRatio as it is for other values, and the loop below skips items
            // whose ratio is 916 or 34.
            if (ratioStyle != 2) {
                int originalRatio = this.originalRatio;
                if (originalRatio != 34) {
                    if (originalRatio == 916) {
                        this.selectedRatio = 169;
                    }
                } else {
                    this.selectedRatio = 43;
                }
            } else {
                this.selectedRatio = this.originalRatio;
            }
            Context context = this.getContext();
            Resources resources = context.getResources();
            float itemWidth = resources.getDimension(R.dimen.preview_ratio_item_width);
            float itemHeight = resources.getDimension(R.dimen.preview_ratio_item_height);
            // The same 21.2dp gap, converted to pixels, separates both columns and rows.
            float gap = DensityUtils.dpToPx(context, 21.2F);
            ArrayList viewHolders = this.ratioViewHolders;
            viewHolders.clear();
            // i 为在全部比例中的下标，shownCount 为已显示的个数
            int i = 0;
            int shownCount = 0;
            for (RatioItemInfo ratioItemInfo : (ArrayList<RatioItemInfo>) allRatioItems) {
                if (ratioStyle != 2) {
                    int videoRatio = ratioItemInfo.mVideoRatio;
                    if (videoRatio == 916 || videoRatio == 34) {
                        ++i;
                        continue;
                    }
                }
                // Four items per row, placed by translation rather than by the container's layout.
                // The sixth shown item (shownCount 5) lands in row 1, column 1, offset itemWidth +
                // gap to the right and itemHeight + gap down.
                int row = shownCount / 4;
                float translationX = (float) (shownCount % 4) * (itemWidth + gap);
                View itemView = this.layoutInflater.inflate(R.layout.preview_item_ratio, this.ratioContainer, false);
                itemView.setTranslationX(translationX);
                itemView.setTranslationY((float) row * (itemHeight + gap));
                TextView tvRatio = itemView.findViewById(R.id.tvRatio);
                tvRatio.setText(ratioItemInfo.mShowText);
                RatioViewHolder ratioViewHolder = new RatioViewHolder();
                ratioViewHolder.ratioText = tvRatio;
                ratioViewHolder.itemView = itemView;
                ImageView iconSelect = itemView.findViewById(R.id.ivSelect);
                ratioViewHolder.selectIcon = iconSelect;
                // Every item whose ratio equals selectedRatio gets the selected text state and a
                // visible check icon; the others hide the icon.
                if (ratioItemInfo.mVideoRatio == this.selectedRatio) {
                    tvRatio.setSelected(true);
                    ratioViewHolder.selectIcon.setVisibility(View.VISIBLE);
                } else {
                    iconSelect.setVisibility(View.GONE);
                }
                viewHolders.add(ratioViewHolder);
                this.ratioContainer.addView(itemView);
                // i counts every item including skipped ones, so it indexes allRatioItems, while
                // ratioViewHolders grows by shownCount; the two differ once an item is skipped.
                itemView.setOnClickListener(new RatioItemClickListener(this, i));
                ++i;
                ++shownCount;
            }
        }
        BottomSheetBehavior.from((View) rootView.getParent());
        View tvLeft = rootView.findViewById(R.id.theme_iv_drop_down);
        // The drop-down control gets its listener even when no items were drawn.
        tvLeft.setOnClickListener(new DropDownClickListener(this));
    }

    public void setOnItemClickListener(OnRatioItemClickListener<RatioItemInfo> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Views of one drawn item, added to ratioViewHolders in display order.
     */
    public final class RatioViewHolder {
        public View itemView;
        public ImageView selectIcon;
        public TextView ratioText;
    }
}
