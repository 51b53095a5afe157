package com.renvizo.preview.widget;

import android.view.View;

/**
 * Slider of the manual camera value panel. A drag turns ISO/shutter from auto to manual, maps
 * the -1..1 position onto the parameter's range, shows the value, stores it in the camera config
 * and tells the camera listener.
 */
public class ValueSeekListener implements CameraValueAdjustView.SeekChangeListener {
    public final CameraValueAdjustLayout layout;

    public ValueSeekListener(CameraValueAdjustLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onSeekChanged(float progress, int offset, boolean fromUser) {
        layout.seekOffset = offset;
        if (!fromUser || layout.currItem == null || layout.cameraConfig == null) {
            return;
        }
        String key = layout.currItem.mKey;
        if (!"key_exp".equals(key) && layout.cameraConfig.isISOAuto()) {
            layout.enableIsoAuto();
        }
        int value = layout.currItem.setProgress(progress);
        layout.paramValueText.setVisibility(View.VISIBLE);
        CameraValueAdjustLayout.CameraEventListener listener = layout.cameraEventListener;
        if ("key_exp".equals(key)) {
            layout.paramValueText.setText(String.valueOf(value));
            layout.cameraConfig.setExposureValue(value);
            layout.cameraConfig.setExpChanged(true);
            if (listener != null) {
                listener.onExposureChanged(value, true);
            }
        } else if ("key_iso".equals(key)) {
            layout.isoOverrideText = String.valueOf(value);
            layout.paramValueText.setText(layout.isoOverrideText);
            layout.cameraConfig.setISOValue(value);
            layout.cameraConfig.setISOChanged(true);
            if (listener != null) {
                listener.onIsoChanged(value, true);
            }
        } else if ("key_shutter_sp".equals(key)) {
            layout.shutterSpOverrideText = "1/" + value;
            layout.paramValueText.setText(layout.shutterSpOverrideText);
            // The config and the listener take the shutter speed as the denominator N of 1/N s
            // (the listener turns it into the exposure time).
            layout.cameraConfig.setShutterSpeedValue(value);
            layout.cameraConfig.setShutterSpChanged(true);
            if (listener != null) {
                listener.onShutterChanged(value, true);
            }
        }
    }

    @Override
    public void onSeekStart() {
    }
}
