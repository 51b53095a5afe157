package com.renvizo.camera.display;

import android.view.ViewTreeObserver;

/**
 * Applies a display ratio once the GL view has been laid out and has a size.
 */
public final class DisplayRatioLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final BaseCameraDisplay display;
    public final float ratio;
    public final boolean alignBottom;

    public DisplayRatioLayoutListener(BaseCameraDisplay display, float ratio, boolean alignBottom) {
        this.display = display;
        this.ratio = ratio;
        this.alignBottom = alignBottom;
    }

    @Override
    public void onGlobalLayout() {
        if (display.glSurfaceView.getWidth() <= 0) {
            return;
        }
        display.glSurfaceView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        display.applyDisplayRatio(ratio, alignBottom);
    }
}
