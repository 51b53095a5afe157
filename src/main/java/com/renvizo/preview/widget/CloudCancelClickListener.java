/*
 * Resets the panel's exposure to neutral everywhere it is held: the camera config, the slider, the
 * level behind the EV text, and the camera listener.
 */
package com.renvizo.preview.widget;

import android.view.View;

/** Exposure reset of the colour/exposure panel (index 1): back to 0 EV. */
public class CloudCancelClickListener implements View.OnClickListener {
    public final ColorExposureAdjustLayout layout;
    public final int index;

    public CloudCancelClickListener(ColorExposureAdjustLayout layout, int index) {
        this.layout = layout;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (layout.cameraConfig != null) {
            layout.cameraConfig.resetExposureValue();
        }
        layout.exposureView.setProgress(0f);
        if (layout.colorTempFormatter != null) {
            // 0.5 is the level that slider position 0 maps to under (progress + 1) / 2.
            layout.colorTempFormatter.level = 0.5f;
        }
        layout.updateExposureText();
        if (layout.cameraListener != null) {
            layout.cameraListener.onExposureChanged(0, true);
        }
    }
}
