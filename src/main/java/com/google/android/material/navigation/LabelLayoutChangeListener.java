package com.google.android.material.navigation;

import android.view.View;

import com.renvizo.main.aiinvite.AIInviteEntryView;

/**
 * The app's layout-change listeners merged into one class, picked by index (1: the AI invite
 * entry's label changed size, so its card is drawn again). Not part of Material.
 */
public final class LabelLayoutChangeListener implements View.OnLayoutChangeListener {
    public final Object target;
    public final int index;

    public LabelLayoutChangeListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (index == 1 && (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)) {
            ((AIInviteEntryView) target).invalidate();
        }
    }
}
