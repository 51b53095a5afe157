package com.renvizo.preview.dialog;

import android.graphics.drawable.Drawable;

/**
 * Delayed steps of the photo edit sheet: 0 after the first tab is set, later tab changes are the
 * user's (reported) and the tabs are ready; 2 while a sub panel opens, the sheet's own background
 * is cleared (animateBackgroundAlpha brings it back).
 */
public final class RestartDelayRunnable implements Runnable {
    public final PhotoEditDialogFragment fragment;
    public final int index;

    public RestartDelayRunnable(PhotoEditDialogFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void run() {
        if (fragment.isDestroyed) {
            return;
        }
        if (index == 0) {
            fragment.tabClickReportable = true;
            fragment.isTabReady = true;
            return;
        }
        fragment.pendingRunnable = null;
        if (fragment.containerParent != null) {
            Drawable background = fragment.containerParent.getBackground();
            if (background != null) {
                background.mutate().setAlpha(0);
            }
        }
    }
}
