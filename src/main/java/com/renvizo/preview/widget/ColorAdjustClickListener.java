package com.renvizo.preview.widget;

import android.view.View;


/** Manual white balance (colour mode 3) of the colour temperature panel: the sliders take over. */
public class ColorAdjustClickListener implements View.OnClickListener {
    public final ColorTemperatureAdjustLayout layout;

    public ColorAdjustClickListener(ColorTemperatureAdjustLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        ColorModes.select(layout, 3);
    }
}
