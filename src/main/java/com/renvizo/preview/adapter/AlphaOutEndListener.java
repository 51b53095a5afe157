/*
 * Returns the background to hidden at scale 1 and alpha 1, so the next press animation starts from
 * full values and not from the faded ones.
 */
package com.renvizo.preview.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** After the fade out the background is hidden and reset. */
public final class AlphaOutEndListener extends AnimatorListenerAdapter {
    public final View view;

    public AlphaOutEndListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.INVISIBLE);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setAlpha(1f);
    }
}
