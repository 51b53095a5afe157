/*
 * Resizes the fragment's moreIconView on each animator frame. The animated value is used as a
 * 0-to-1 fraction t, blending the height and top margin from their values at construction toward a
 * box that covers previewParent plus borderPadding on every side.
 */
package com.renvizo.preview.fragment;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

/** Grows or shrinks the blur mask over the preview to the new ratio's area. */
public final class BlurSizeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final DVSkinFragment fragment;
    public final ViewGroup.MarginLayoutParams params;
    public final int targetTopMargin;
    public final int borderPadding;
    private final int startHeight;
    private final int startTopMargin;

    public BlurSizeUpdateListener(DVSkinFragment fragment, ViewGroup.MarginLayoutParams params, int targetTopMargin, int borderPadding) {
        this.fragment = fragment;
        this.params = params;
        this.targetTopMargin = targetTopMargin;
        this.borderPadding = borderPadding;
        // Both start values are captured once, so each frame blends from the size before the
        // animation rather than from the last frame's size.
        this.startHeight = fragment.moreIconView.getHeight();
        this.startTopMargin = params.topMargin;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float t = (float) animation.getAnimatedValue();
        // The target is read on every frame, so it follows any change to previewParent's height.
        // Example: height 1000, padding 10, start 600 and t 0.5 give 600 + (1020 - 600) * 0.5 =
        // 810.
        int targetHeight = fragment.previewParent.getLayoutParams().height + borderPadding * 2;
        params.height = Math.round(startHeight + (targetHeight - startHeight) * t);
        params.topMargin = Math.round(startTopMargin + (targetTopMargin - borderPadding - startTopMargin) * t);
        fragment.moreIconView.setLayoutParams(params);
    }
}
