package com.renvizo.preview.widget;

import android.view.View;

/** The exposure icon of the exposure panel closes the panel. */
public class ExpAdjustClickListener implements View.OnClickListener {
    public final ExpAdjustLayout layout;

    public ExpAdjustClickListener(ExpAdjustLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.hide();
    }
}
