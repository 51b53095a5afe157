/*
 * Each frame copies the ValueAnimator's current float value onto the view's X and Y scale
 * together, so the view shrinks evenly.
 */
package com.renvizo.preview.adapter;

import android.animation.ValueAnimator;
import android.view.View;

/** Scales the item's background down as the press ends. */
public final class ScaleDownUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;

    public ScaleDownUpdateListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated value must be a Float, or this cast throws ClassCastException.
        float v = (float) animation.getAnimatedValue(); view.setScaleX(v); view.setScaleY(v);
    }
}
