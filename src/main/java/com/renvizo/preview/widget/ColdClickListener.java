package com.renvizo.preview.widget;

import android.view.View;


/** The cold preset (colour mode 2) of the colour temperature panel. */
public class ColdClickListener implements View.OnClickListener {
    public final ColorTemperatureAdjustLayout layout;

    public ColdClickListener(ColorTemperatureAdjustLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        ColorModes.select(layout, 2);
    }
}
