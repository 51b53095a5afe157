package com.renvizo.preview.widget;

import android.view.View;


/** The warm preset (colour mode 1) of the colour temperature panel. */
public class WarmClickListener implements View.OnClickListener {
    public final ColorTemperatureAdjustLayout layout;

    public WarmClickListener(ColorTemperatureAdjustLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        ColorModes.select(layout, 1);
    }
}
