package com.renvizo.preview.widget;

import android.view.View;

/**
 * "Auto" white balance of the colour/exposure panel (index 1): colour mode 0, the pad back to
 * the centre and the auto button lit.
 */
public class AutoButtonClickListener implements View.OnClickListener {
    public final ColorExposureAdjustLayout layout;
    public final int index;

    public AutoButtonClickListener(ColorExposureAdjustLayout layout, int index) {
        this.layout = layout;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (layout.cameraConfig != null) {
            layout.cameraConfig.setColorMode(0);
            layout.cameraConfig.resetColorValue();
        }
        layout.tonePad.setProgress(0f, 0f);
        layout.updateAutoTint(true);
        layout.updateTempTintText(0f, 0f);
        if (layout.colorListener != null) {
            layout.colorListener.onTemperatureChanged(0f, 0f, true);
            layout.colorListener.onTintChanged(0f, 0f, true);
        }
    }
}
