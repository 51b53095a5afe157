/*
 * Copies each animated value into the pad's scale field and invalidates the pad, so its next draw
 * uses that scale. The animator must produce Float values for the cast.
 */
package com.renvizo.preview.widget;

import android.animation.ValueAnimator;

/** Applies the press-scale animation of the colour pad's dot (index 1). */
public class ScaleAnimatorUpdate implements ValueAnimator.AnimatorUpdateListener {
    public final ColorTempTonePadView pad;
    public final int index;

    public ScaleAnimatorUpdate(ColorTempTonePadView pad, int index) {
        this.pad = pad;
        this.index = index;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        pad.scale = (float) animation.getAnimatedValue();
        pad.invalidate();
    }
}
