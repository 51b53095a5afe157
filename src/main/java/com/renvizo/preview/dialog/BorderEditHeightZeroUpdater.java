package com.renvizo.preview.dialog;

import android.animation.ValueAnimator;

/**
 * While the border editor slides in (or out) of a photo edit sheet already tall enough for it, the
 * editor's container keeps at least the animated height, so the sheet does not shrink under it.
 */
public final class BorderEditHeightZeroUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final PhotoEditDialogFragment fragment;
    public final int toolLayoutHeight;

    public BorderEditHeightZeroUpdater(PhotoEditDialogFragment fragment, int toolLayoutHeight) {
        this.fragment = fragment;
        this.toolLayoutHeight = toolLayoutHeight;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (fragment.borderEditContainer != null) {
            fragment.borderEditContainer.setMinimumHeight((Integer) animation.getAnimatedValue());
        }
    }
}
