/*
 * Copies each animation frame's value onto a view's alpha, so a ValueAnimator can fade that view.
 */
package com.renvizo.preview;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.annotation.NonNull;

public final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;

    public AlphaUpdateListener(View view) {
        super();
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(@NonNull ValueAnimator animation) {
        // The cast needs a float-valued animator; any other value type throws ClassCastException.
        float alpha = (Float) animation.getAnimatedValue();
        view.setAlpha(alpha);
    }
}
