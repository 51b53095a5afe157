package com.renvizo.preview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** After the released scroll thumb shrinks back, the small icon replaces the enlarged one. */
public class ShrinkAnimatorListener extends AnimatorListenerAdapter {
    public final ScrollIndicatorView view;

    public ShrinkAnimatorListener(ScrollIndicatorView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.biggerIcon.setVisibility(View.INVISIBLE);
        view.normalIcon.setVisibility(View.VISIBLE);
    }
}
