package com.renvizo.preview.fragment;

import android.animation.ValueAnimator;

/** Slides the parameter panel up into place as the animator runs from the screen height to 0. */
public final class ContentSlideUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final AdjustEffectParamFragment fragment;
    public final ValueAnimator animator;

    public ContentSlideUpdateListener(AdjustEffectParamFragment fragment, ValueAnimator animator) {
        this.fragment = fragment;
        this.animator = animator;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        AdjustEffectParamFragment.getFragmentContentView(fragment).setTranslationY((Integer) animation.getAnimatedValue());
    }
}
