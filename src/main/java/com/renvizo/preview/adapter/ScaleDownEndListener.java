package com.renvizo.preview.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** After the press ends the background is back at full size, hidden. */
public final class ScaleDownEndListener extends AnimatorListenerAdapter {
    public final View view;

    public ScaleDownEndListener(View view) {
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
