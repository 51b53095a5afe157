package com.renvizo.preview.widget;

/** Links the colour pad to the colour/exposure panel it sits in. */
public class ColorAdjustHolder implements ColorTempTonePadView.OnChangeListener {
    public final ColorExposureAdjustLayout layout;

    public ColorAdjustHolder(ColorExposureAdjustLayout layout) {
        this.layout = layout;
    }
}
