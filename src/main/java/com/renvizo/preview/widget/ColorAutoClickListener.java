package com.renvizo.preview.widget;

import android.view.View;


/** Auto white balance (colour mode 0) on the colour temperature panel. */
public class ColorAutoClickListener implements View.OnClickListener {
    public final ColorTemperatureAdjustLayout layout;

    public ColorAutoClickListener(ColorTemperatureAdjustLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        ColorModes.select(layout, 0);
    }
}
