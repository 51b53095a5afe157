/*
 * On each animation frame, sets the view's layout height to the animator's current value and
 * reassigns the params so the view is laid out again. The animator must produce Integer values.
 */
package com.renvizo.preview.dialog;

import android.animation.ValueAnimator;
import android.view.View;

public final class LayoutHeightUpdateListener implements  ValueAnimator.AnimatorUpdateListener {
    public final android.view.ViewGroup.LayoutParams params;
    public final View view;

    public LayoutHeightUpdateListener(View view, android.view.ViewGroup.LayoutParams layoutParams) {
        this.params = layoutParams;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        this.params.height = ((Integer) animator.getAnimatedValue()).intValue();
        this.view.setLayoutParams(this.params);
    }
}
