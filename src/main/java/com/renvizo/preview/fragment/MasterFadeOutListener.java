package com.renvizo.preview.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** The dimmed mask stays over the preview while the shot is compiled; it takes no touches after. */
public final class MasterFadeOutListener extends AnimatorListenerAdapter {
    public final DVSkinFragment fragment;

    public MasterFadeOutListener(DVSkinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (fragment.masterView != null && !fragment.previewActivity.isCompiling) {
            fragment.masterView.setClickable(false);
            fragment.masterView.setFocusable(false);
        }
    }
}
