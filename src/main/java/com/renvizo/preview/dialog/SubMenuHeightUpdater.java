package com.renvizo.preview.dialog;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/** Grows the photo edit sheet's container to the height of the sub menu that opens. */
public final class SubMenuHeightUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final ViewGroup.LayoutParams layoutParams;
    public final View view;

    public SubMenuHeightUpdater(ViewGroup.LayoutParams layoutParams, View view) {
        this.layoutParams = layoutParams;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        layoutParams.height = (Integer) animation.getAnimatedValue();
        view.setLayoutParams(layoutParams);
    }
}
