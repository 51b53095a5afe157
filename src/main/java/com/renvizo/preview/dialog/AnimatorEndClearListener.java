/*
 * Clears the fragment's currentAnimator when the animation ends, so the fragment no longer holds a
 * finished animator.
 */
package com.renvizo.preview.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class AnimatorEndClearListener extends AnimatorListenerAdapter {
    public final PreviewEffectBottomFragment fragment;

    public AnimatorEndClearListener(PreviewEffectBottomFragment previewEffectBottomFragment) {
        this.fragment = previewEffectBottomFragment;

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.fragment.currentAnimator = null;
    }
}
