package com.renvizo.preview.widget;

import android.view.View;

/** The reset entry of the beauty panel (the shown item, or everything back to auto beauty). */
public class ResetClickListener2 implements View.OnClickListener {
    public final BeautyAdjustLayout layout;

    public ResetClickListener2(BeautyAdjustLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        BeautyAdjustLayout.onResetClicked(layout);
    }
}
