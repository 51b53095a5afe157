/*
 * On end or cancel, turns every icon in the adapter's rotatingViews back to 0 degrees and empties
 * that list.
 */
package com.renvizo.preview.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** When the wobble stops, the icons stand straight again and no row is wobbling. */
public final class SortPulseAnimatorListener extends AnimatorListenerAdapter {
    public final SortAdapter adapter;

    public SortPulseAnimatorListener(SortAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Cancel is handled like end, so a cancelled wobble never leaves icons tilted.
        onAnimationEnd(animation);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        for (SortAdapter.ThemeViewHolder holder : adapter.rotatingViews) {
            holder.iconView.setRotation(0f);
        }
        // Cleared only after the loop, since clearing during iteration would throw
        // ConcurrentModificationException.
        adapter.rotatingViews.clear();
    }
}
