package com.renvizo.preview.dialog;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;

/** Sets the photo edit sheet's background alpha (0..255) as its fade animator runs. */
public final class BackgroundAlphaUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final Drawable background;
    public final int index;

    public BackgroundAlphaUpdater(Drawable background, int index) {
        this.background = background;
        this.index = index;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        background.setAlpha((Integer) animation.getAnimatedValue());
    }
}
