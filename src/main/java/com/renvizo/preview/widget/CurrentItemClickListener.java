package com.renvizo.preview.widget;

import android.view.View;

/**
 * The icon of the item being adjusted: tapping it closes the slider and goes back to the item
 * list.
 */
public class CurrentItemClickListener implements View.OnClickListener {
    public final BeautyAdjustLayout layout;

    public CurrentItemClickListener(BeautyAdjustLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.currentParam = null;
        layout.currentItemIcon.setVisibility(View.GONE);
        if (layout.valueAdjustLayout != null) {
            layout.valueAdjustLayout.setVisibility(View.GONE);
        }
        for (Object h : layout.itemHolders) {
            ((BeautyAdjustLayout.BeautyItemHolder) h).dot.setVisibility(View.INVISIBLE);
        }
        layout.scrollView.setVisibility(View.VISIBLE);
    }
}
