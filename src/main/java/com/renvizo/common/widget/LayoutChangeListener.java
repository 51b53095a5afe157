package com.renvizo.common.widget;

import android.view.ViewTreeObserver;

/**
 * Lays the guide overlay out again when its target view moved or changed size since the overlay's
 * last layout (which records the target's place and size).
 */
public final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final CustomGuideHelper.GuideOverlayView overlay;
    private final int[] location = new int[2];

    public LayoutChangeListener(CustomGuideHelper.GuideOverlayView overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onGlobalLayout() {
        if (overlay.targetView == null || overlay.targetLocation == null) {
            return;
        }
        overlay.targetView.getLocationOnScreen(location);
        if (location[0] != overlay.targetLocation[0] || location[1] != overlay.targetLocation[1]
                || overlay.targetView.getWidth() != overlay.targetWidth
                || overlay.targetView.getHeight() != overlay.targetHeight) {
            overlay.requestLayout();
            overlay.invalidate();
        }
    }
}
