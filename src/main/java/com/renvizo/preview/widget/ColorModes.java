package com.renvizo.preview.widget;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.ImageView;

import com.renvizo.preview.R;

/**
 * Colour mode choice of the colour temperature panel (0 auto, 1 warm, 2 cold, 3 manual): stored
 * in the camera config, the chosen icon lit in the theme colour, the sliders told, the listener
 * told.
 */
final class ColorModes {
    private ColorModes() {
    }

    static void select(ColorTemperatureAdjustLayout layout, int mode) {
        if (layout.cameraConfig != null) {
            layout.cameraConfig.setColorMode(mode);
            if (mode == 0) {
                layout.cameraConfig.resetColorValue();
            }
        }
        ColorStateList white = ColorStateList.valueOf(Color.WHITE);
        ColorStateList lit = ColorStateList.valueOf(layout.getResources().getColor(R.color.common_theme_color));
        ImageView[] icons = {layout.autoIcon, layout.warmIcon, layout.coldIcon, layout.colorAdjustIcon};
        for (int i = 0; i < icons.length; i++) {
            if (icons[i] != null) {
                icons[i].setImageTintList(i == mode ? lit : white);
            }
        }
        if (layout.colorAdjustView != null) {
            layout.colorAdjustView.setColorMode(mode);
        }
        if (layout.eventListener != null) {
            if (mode == 0) {
                layout.eventListener.onAutoWhiteBalanceChanged(mode, true);
            } else {
                layout.eventListener.onColorModeListChanged(mode, true);
            }
        }
    }
}
