/*
 * Finishes a guide overlay's fade-out: it detaches itself from the overlay's animator, removes the
 * overlay from any parent holding it, then runs the overlay's dismissed action.
 */
package com.renvizo.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

/** Removes the guide overlay once its fade-out ended, then runs its dismissed action. */
public final class DismissAnimatorListener extends AnimatorListenerAdapter {
    public final CustomGuideHelper.GuideOverlayView view;

    public DismissAnimatorListener(CustomGuideHelper.GuideOverlayView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Clearing the listener first keeps a later animation on the same view from running this
        // removal again.
        view.animate().setListener(null);
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        Runnable dismissed = view.onDismissedAction;
        if (dismissed != null) {
            dismissed.run();
        }
    }
}
