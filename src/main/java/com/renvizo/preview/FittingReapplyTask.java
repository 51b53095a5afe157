package com.renvizo.preview;

import render.PreviewRenderer;

/** The fittings were fitted to the new content size: the renderer takes the size (when asked to now) and draws. */
public final class FittingReapplyTask implements Runnable {
    public final ImportEditActivityV2 activity;
    public final PreviewRenderer renderer;
    public final int width;
    public final int height;
    public final boolean applyNow;

    public FittingReapplyTask(ImportEditActivityV2 activity, PreviewRenderer renderer, int width, int height, boolean applyNow) {
        this.activity = activity;
        this.renderer = renderer;
        this.width = width;
        this.height = height;
        this.applyNow = applyNow;
    }

    @Override
    public final void run() {
        if (applyNow) {
            renderer.updateViewport(width, height);
        }
        activity.glView.requestRender();
    }
}
