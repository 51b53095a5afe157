package com.renvizo.preview;

import android.animation.ValueAnimator;

/** Moves the recently-deleted screen's delete/restore panel down by the animated offset. */
public final class MenuHeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final RecycleActivity activity;

    public MenuHeightUpdateListener(RecycleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        activity.deleteLayout.setTranslationY((Integer) animation.getAnimatedValue());
    }
}
