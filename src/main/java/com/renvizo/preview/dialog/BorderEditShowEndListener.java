package com.renvizo.preview.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * The border editor has slid in over the photo edit sheet: the sheet's animation is over and the
 * editor applies the changes it held back while it moved.
 */
public final class BorderEditShowEndListener extends AnimatorListenerAdapter {
    public final PhotoEditDialogFragment fragment;

    public BorderEditShowEndListener(PhotoEditDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.isAnimating = false;
        if (fragment.borderEditLayout != null) {
            fragment.borderEditLayout.onStopAnimation();
        }
    }
}
