package com.renvizo.preview.widget;

import android.view.View;

/** The beauty icon of the panel closes the panel. */
public class BeautyToggleClickListener implements View.OnClickListener {
    public final BeautyAdjustLayout layout;

    public BeautyToggleClickListener(BeautyAdjustLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.hide();
    }
}
