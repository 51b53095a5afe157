/*
 * Makes the host dialog's pick container visible at the start of an animation it is attached to;
 * every other animator event keeps the adapter's empty default.
 */
package com.renvizo.preview.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** The import picker's container shows as its slide-up starts. */
public final class ImportAnimatorListener extends AnimatorListenerAdapter {
    public final FilterSampleDialogFragment fragment;

    public ImportAnimatorListener(FilterSampleDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The container may be null; the start is then ignored and nothing throws.
        if (fragment.pickContainer != null) {
            fragment.pickContainer.setVisibility(View.VISIBLE);
        }
    }
}
