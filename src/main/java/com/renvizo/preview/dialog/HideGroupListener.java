package com.renvizo.preview.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** The end of a panel's hide animation in the photo edit sheet: the hide's own step runs. */
public final class HideGroupListener extends AnimatorListenerAdapter {
    public final PhotoEditDialogFragment fragment;
    public final Runnable completeCallBack;

    public HideGroupListener(PhotoEditDialogFragment fragment, Runnable completeCallBack) {
        this.fragment = fragment;
        this.completeCallBack = completeCallBack;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.isAnimating = false;
        completeCallBack.run();
    }
}
