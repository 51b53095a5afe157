package com.renvizo.preview.fragment;

import android.animation.ValueAnimator;

/** Slides the import picker up over the sample page (from start px below to 0). */
public final class ImportAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final FilterSampleDialogFragment fragment;
    public final int start;

    public ImportAnimatorUpdateListener(FilterSampleDialogFragment fragment, int start) {
        this.fragment = fragment;
        this.start = start;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (fragment.pickContainer != null) {
            fragment.pickContainer.setTranslationY((Integer) animation.getAnimatedValue());
        }
    }
}
