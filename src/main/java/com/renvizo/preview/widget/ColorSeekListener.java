package com.renvizo.preview.widget;

/**
 * White-balance sliders of the colour temperature panel: colour temperature -1..1 maps onto
 * 2500..10000 K and tint onto -50..50; both are shown, stored in the camera config (as 0..1) in
 * manual colour mode, and passed to the panel's listener.
 */
public class ColorSeekListener implements ColorValueAdjustView.SeekListener {
    public final ColorTemperatureAdjustLayout layout;

    public ColorSeekListener(ColorTemperatureAdjustLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onSeekChanged(float seWen, float seDiao, boolean fromUser) {
        float temperatureValue = (seWen + 1f) / 2f;
        float toneValue = (seDiao + 1f) / 2f;
        layout.colorTemperature = (int) (temperatureValue * 7500f + 2500f);
        layout.colorTint = (int) (toneValue * 100f - 50f);
        layout.updateText();
        if (layout.cameraConfig != null) {
            layout.cameraConfig.setColorMode(3);
            layout.cameraConfig.setColorTemperatureValue(temperatureValue);
            layout.cameraConfig.setToneValue(toneValue);
            layout.cameraConfig.setColorChanged(true);
        }
        if (layout.eventListener != null) {
            layout.eventListener.onTemperatureChanged(layout.colorTemperature, fromUser, true);
            layout.eventListener.onToneChanged(layout.colorTint, fromUser, true);
        }
    }
}
