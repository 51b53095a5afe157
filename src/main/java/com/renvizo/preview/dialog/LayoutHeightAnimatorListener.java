/*
 * Animates a view's height: on each frame it copies the animator's current Integer value into
 * params.height and sets the params back on the view, which triggers a new layout.
 */
package com.renvizo.preview.dialog;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

public final class LayoutHeightAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final ViewGroup.LayoutParams params;
    public final View view;

    public LayoutHeightAnimatorListener(View view, ViewGroup.LayoutParams layoutParams) {
        this.params = layoutParams;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        this.params.height = ((Integer) animator.getAnimatedValue()).intValue();
        this.view.setLayoutParams(this.params);
    }
}
