package com.renvizo.preview;

import render.PreviewRenderer;

/** Run on the GL thread: the renderer draws at the new content size. */
public final class RenderSizeTask implements Runnable {
    public final PreviewRenderer renderer;
    public final int width;
    public final int height;

    public RenderSizeTask(PreviewRenderer renderer, int width, int height) {
        this.renderer = renderer;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        renderer.updateViewport(width, height);
    }
}
