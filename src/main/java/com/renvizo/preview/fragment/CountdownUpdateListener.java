/*
 * Maps the animator's 0-to-1 value onto countdownView's scale and alpha.
 */
package com.renvizo.preview.fragment;

import android.animation.ValueAnimator;

/** The countdown number shrinks and fades over its second. */
public final class CountdownUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final BaseSkinFragment fragment;

    public CountdownUpdateListener(BaseSkinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        // At 0 the number is at 1.4x scale and fully opaque. At 1 it is at 1.0x and half
        // transparent. For example, 0.5 gives scale 1.2 and alpha 0.75.
        float scale = 1.4f - 0.4f * value;
        fragment.countdownView.setScaleX(scale);
        fragment.countdownView.setScaleY(scale);
        fragment.countdownView.setAlpha(1f - 0.5f * value);
    }
}
