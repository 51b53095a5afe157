package com.renvizo.preview.widget;

/**
 * Exposure slider of the colour/exposure panel: the -1..1 position is shown as EV and, when the
 * user moves it, stored as exposure steps (10 a side) and passed to the camera listener.
 */
public class ExposureSeekListener implements CameraValueAdjustView.SeekChangeListener {
    public final ColorExposureAdjustLayout layout;

    public ExposureSeekListener(ColorExposureAdjustLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onSeekChanged(float progress, int offset, boolean fromUser) {
        if (layout.colorTempFormatter == null) {
            layout.colorTempFormatter = new formatter.ColorTempFormatter();
        }
        layout.colorTempFormatter.level = (progress + 1f) / 2f;
        layout.updateExposureText();
        if (!fromUser) {
            return;
        }
        int exposure = Math.round(progress * 10f);
        if (layout.cameraConfig != null) {
            layout.cameraConfig.setExposureValue(exposure);
            layout.cameraConfig.setExpChanged(true);
        }
        if (layout.cameraListener != null) {
            layout.cameraListener.onExposureChanged(exposure, true);
        }
    }

    @Override
    public void onSeekStart() {
    }
}
