/*
 * Handles the auto button. When ISO is not already automatic, it resets ISO, clears the ISO and
 * shutter override texts, switches the dial to auto mode without its circle, hides the value text,
 * tints the auto icon with the theme colour and tells the listener that both values are automatic.
 */
package com.renvizo.preview.widget;

import android.content.res.ColorStateList;
import android.view.View;

import com.renvizo.preview.R;

/**
 * "Auto" of the ISO/shutter panel: puts ISO and shutter back to automatic; the value follows the
 * camera's readings again.
 */
public class AdjustAutoClickListener implements View.OnClickListener {
    public final CameraValueAdjustLayout layout;

    public AdjustAutoClickListener(CameraValueAdjustLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // With no config, or when already automatic, nothing happens, so a repeated tap sends no
        // events.
        if (layout.cameraConfig == null || layout.cameraConfig.isISOAuto()) {
            return;
        }
        layout.cameraConfig.resetISO();
        layout.isoOverrideText = null;
        layout.shutterSpOverrideText = null;
        layout.adjustView.setAutoMode(true);
        layout.adjustView.setDrawCircle(false);
        layout.paramValueText.setVisibility(View.GONE);
        layout.autoIcon.setImageTintList(ColorStateList.valueOf(
                layout.getResources().getColor(R.color.common_theme_color)));
        if (layout.cameraEventListener != null) {
            layout.cameraEventListener.onIsoChanged(0L, true);
            layout.cameraEventListener.onShutterChanged(0L, true);
        }
    }
}
