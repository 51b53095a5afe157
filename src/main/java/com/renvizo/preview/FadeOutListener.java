/*
 * When a fade-out animation ends, runs the optional end action, then after 300 ms posts
 * HideAfterFadeRunnable, which reads this listener's view and controller to restore the view and
 * hide the mask.
 */
package com.renvizo.preview;

import android.animation.Animator;
import android.view.View;

import androidx.annotation.NonNull;

import anim.SimpleAnimatorListener;

public final class FadeOutListener implements SimpleAnimatorListener {
    public final Runnable endAction;
    public final View view;
    public final PreviewPanelController controller;

    public FadeOutListener(PreviewPanelController controller, Runnable endAction, View view) {
        super();
        this.controller = controller;
        this.endAction = endAction;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(@NonNull Animator animation) {
        // endAction may be null; in that case only the delayed reset is posted.
        if (endAction != null) {
            endAction.run();
        }
        HideAfterFadeRunnable hideAfterFadeRunnable = new HideAfterFadeRunnable(this);
        view.postDelayed(hideAfterFadeRunnable, 300L);
    }
}
