/*
 * Each frame copies the ValueAnimator's current float value onto both scale axes, so the view
 * grows evenly.
 */
package com.renvizo.preview.adapter;

import android.animation.ValueAnimator;
import android.view.View;

/** Scales the pressed item's background up to full size. */
public final class ScaleUpUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;

    public ScaleUpUpdateListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Setting X and Y to the same value keeps the view's proportions.
        float v = (float) animation.getAnimatedValue(); view.setScaleX(v); view.setScaleY(v);
    }
}
