package com.renvizo.preview.widget;

import com.renvizo.preview.R;

/**
 * Exposure ruler of the exposure panel: shows the compensation the ruler gives and passes it on
 * as exposure steps (the 0..1 ruler position around its middle, 10 steps a side).
 */
public class ExpSeekListener implements FocusDistanceRuler.SeekChangedListener {
    public final ExpAdjustLayout layout;

    public ExpSeekListener(ExpAdjustLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onSeekStart() {
    }

    @Override
    public void onSeekChanged(String text, float ratio) {
        layout.currExpText.setText(text);
        if (layout.isReset) {
            layout.isReset = false;
            layout.resetIcon.setImageResource(R.drawable.preview_ic_reset_film);
        }
        if (layout.cameraEventListener != null) {
            layout.cameraEventListener.onExposureChanged(Math.round((ratio - 0.5f) * 20f), true);
        }
        if (layout.expValueListener != null) {
            layout.expValueListener.onExpValueChanged(text, ratio);
        }
    }
}
