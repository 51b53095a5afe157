/*
 * Writes each animated value to the view's alpha while the press ends.
 */
package com.renvizo.preview.adapter;

import android.animation.ValueAnimator;
import android.view.View;

/** Fades the item's background out as the press ends. */
public final class AlphaOutUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;

    public AlphaOutUpdateListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast requires the animator to produce Float values, for example from ofFloat.
        view.setAlpha((float) animation.getAnimatedValue());
    }
}
