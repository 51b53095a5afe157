package com.renvizo.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * The end of the delete/restore panel's slide: the panel hides when it slid out (end != 0) and the
 * screen takes taps again.
 */
public final class MenuAnimatorListener extends AnimatorListenerAdapter {
    public final RecycleActivity activity;
    public final int end;

    public MenuAnimatorListener(RecycleActivity activity, int end) {
        this.activity = activity;
        this.end = end;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (end != 0) {
            activity.deleteLayout.setVisibility(View.GONE);
        }
        activity.animating = false;
    }
}
