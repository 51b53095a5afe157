package com.renvizo.preview.adapter;

import android.animation.ValueAnimator;

/** Edit mode's wobble: each shown row's icon turns with the animator's -1..1 value (up to 2 degrees). */
public final class SortPulseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final SortAdapter adapter;

    public SortPulseUpdateListener(SortAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float degrees = (float) animation.getAnimatedValue() * 2f;
        for (SortAdapter.ThemeViewHolder holder : adapter.rotatingViews) {
            holder.iconView.setRotation(degrees);
        }
    }
}
