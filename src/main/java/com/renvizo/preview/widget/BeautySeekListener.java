package com.renvizo.preview.widget;

/**
 * Slider of the beauty value panel: a drag stores the new value (-1..1 of the slider, used as the
 * item's intensity) in the shown item, updates the number and passes it on with the item's key,
 * which is also the index the beauty panel tells reset/disable/real items apart by.
 */
public class BeautySeekListener implements CameraValueAdjustView.SeekChangeListener {
    public final BeautyValueAdjustLayout layout;

    public BeautySeekListener(BeautyValueAdjustLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onSeekChanged(float progress, int offset, boolean fromUser) {
        if (layout.param == null) {
            return;
        }
        if (layout.valueView != null) {
            layout.valueView.setText(String.valueOf(Math.round(progress * 100)));
        }
        if (!fromUser) {
            return;
        }
        layout.param.setValue(progress);
        if (layout.listener != null) {
            layout.listener.onFilterIntensityChanged(progress, String.valueOf(layout.param.getKey()), true,
                    layout.param.getKey());
        }
    }

    @Override
    public void onSeekStart() {
        if (layout.listener != null && layout.param != null) {
            layout.listener.onChangeStart(layout.param.getKey());
            layout.listener.seekBarStartTrackingTouch(layout.param.getKey());
        }
    }

    @Override
    public void onSeekEnd() {
        if (layout.listener != null && layout.param != null) {
            layout.listener.seekBarStopTrackingTouch(layout.param.getKey());
        }
    }
}
