package com.renvizo.preview.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** When the white flash over a picture-to-video theme's shot has come in, the preview mask shows. */
public final class MasterFadeInListener extends AnimatorListenerAdapter {
    public final DVSkinFragment fragment;

    public MasterFadeInListener(DVSkinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (fragment.previewMasterView != null) {
            fragment.previewMasterView.setVisibility(View.VISIBLE);
        }
    }
}
