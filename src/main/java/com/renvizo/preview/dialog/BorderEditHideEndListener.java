/*
 * Finishes the border editor's slide-out. It clears the sheet's isAnimating flag and then runs the
 * cleanup it was given. The toolLayoutHeight field is only stored by this listener.
 */
package com.renvizo.preview.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** The border editor has slid out of the photo edit sheet: it is removed. */
public final class BorderEditHideEndListener extends AnimatorListenerAdapter {
    public final PhotoEditDialogFragment fragment;
    public final int toolLayoutHeight;
    public final Runnable cleanupRunnable;

    public BorderEditHideEndListener(PhotoEditDialogFragment fragment, int toolLayoutHeight, Runnable cleanupRunnable) {
        this.fragment = fragment;
        this.toolLayoutHeight = toolLayoutHeight;
        this.cleanupRunnable = cleanupRunnable;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The flag is cleared before the cleanup runs, so anything the cleanup triggers already
        // sees the sheet as idle.
        fragment.isAnimating = false;
        cleanupRunnable.run();
    }
}
