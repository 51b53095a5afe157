package com.renvizo.preview.dialog;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sets the photo edit sheet's container to the animated height: back to its collapsed height as a
 * panel hides (and, as {@link SubMenuHeightUpdater}, up to a sub menu's height as it opens).
 */
public class BottomContainerUpdater implements ValueAnimator.AnimatorUpdateListener {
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
