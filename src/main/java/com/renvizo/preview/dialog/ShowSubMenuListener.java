package com.renvizo.preview.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

/** A sub menu of the photo edit sheet slides in: it shows from the start and is open at the end. */
public final class ShowSubMenuListener extends AnimatorListenerAdapter {
    public final PhotoEditDialogFragment fragment;
    public final ViewGroup subMenuView;

    public ShowSubMenuListener(PhotoEditDialogFragment fragment, ViewGroup subMenuView) {
        this.fragment = fragment;
        this.subMenuView = subMenuView;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        subMenuView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.isAnimating = false;
        if (!fragment.isDestroyed) {
            fragment.onSubMenuOpen();
        }
    }
}
