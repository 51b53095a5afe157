package com.renvizo.preview.widget;

import android.view.View;

/** The "beauty off" entry of the beauty panel. */
public class DisableClickListener implements View.OnClickListener {
    public final BeautyAdjustLayout layout;

    public DisableClickListener(BeautyAdjustLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        BeautyAdjustLayout.disableBeauty(layout);
    }
}
