package com.renvizo.preview.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** The end of the AI bottom popup's collapse animation: the popup is then dismissed. */
public final class FeedbackSender extends AnimatorListenerAdapter {
    private final AIBottomPopupDialogFragment fragment;

    public FeedbackSender(AIBottomPopupDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.dismissSafely();
    }
}
