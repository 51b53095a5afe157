package com.renvizo.preview.dialog;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/** Shrinks the photo edit sheet's container back to its collapsed height as a panel hides. */
public final class BottomContainerUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final ViewGroup.LayoutParams layoutParams;
    public final View view;

    public BottomContainerUpdater(ViewGroup.LayoutParams layoutParams, View view) {
        this.layoutParams = layoutParams;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        layoutParams.height = (Integer) animation.getAnimatedValue();
        view.setLayoutParams(layoutParams);
    }
}
