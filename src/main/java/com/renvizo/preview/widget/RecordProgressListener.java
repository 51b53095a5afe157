package com.renvizo.preview.widget;

import android.animation.ValueAnimator;

/** Moves the shutter button's recording ring with the live photo's progress. */
public final class RecordProgressListener implements ValueAnimator.AnimatorUpdateListener {
    public final TakePictureBtn button;

    public RecordProgressListener(TakePictureBtn button) {
        this.button = button;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        button.progress = (float) animation.getAnimatedValue();
        button.invalidate();
    }
}
