package com.renvizo.preview.widget;

import android.view.View;

/** The parameter icon of the value panel closes the panel. */
public class ItemIconClickListener implements View.OnClickListener {
    public final CameraValueAdjustLayout layout;

    public ItemIconClickListener(CameraValueAdjustLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.hide();
    }
}
