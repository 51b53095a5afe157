package com.renvizo.preview;

import android.animation.ValueAnimator;

import com.renvizo.preview.widget.TakePictureBtn;

/** Frames of the shutter button's size animation (index 1): the button's size scale, redrawn. */
public class ButtonScaleListener implements ValueAnimator.AnimatorUpdateListener {
    public final TakePictureBtn button;
    public final int index;

    public ButtonScaleListener(TakePictureBtn button, int index) {
        this.button = button;
        this.index = index;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        button.sizeScale = (float) animation.getAnimatedValue();
        button.invalidate();
    }
}
