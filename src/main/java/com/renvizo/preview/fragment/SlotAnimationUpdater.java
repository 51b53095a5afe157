package com.renvizo.preview.fragment;

import android.animation.ValueAnimator;
import android.view.View;

/** A slideshow step: the new image rises into place and fades in while the previous media fades out. */
public final class SlotAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final InspirationBottomFragment fragment;
    public final View viewIn;
    public final View viewOut;

    public SlotAnimationUpdater(InspirationBottomFragment fragment, View viewIn, View viewOut) {
        this.fragment = fragment;
        this.viewIn = viewIn;
        this.viewOut = viewOut;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        viewIn.setAlpha(value);
        viewIn.setTranslationY(fragment.translationOffset * (1f - value));
        if (viewOut != null) {
            viewOut.setAlpha(1f - value);
        }
    }
}
