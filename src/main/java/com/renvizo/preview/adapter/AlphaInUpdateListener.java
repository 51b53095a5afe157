/*
 * Copies each animated value to the view's alpha, so the animator's start and end values, for
 * example 0 to 1, set how the background appears.
 */
package com.renvizo.preview.adapter;

import android.animation.ValueAnimator;
import android.view.View;

/** Fades the pressed item's background in. */
public final class AlphaInUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;

    public AlphaInUpdateListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, because each value is cast straight to float.
        view.setAlpha((float) animation.getAnimatedValue());
    }
}
