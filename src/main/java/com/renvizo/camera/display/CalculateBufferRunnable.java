package com.renvizo.camera.display;

/**
 * Places the display band in the GL surface for the screen renderer: the band is centred
 * horizontally and sits in the spare height shifted up by the translation ratio (0 centred, 1 at
 * the top). The viewport it leaves is read by the display when it draws.
 */
public final class CalculateBufferRunnable implements Runnable {
    public final STGLRender render;
    public final int surfaceWidth;
    public final int displayWidth;
    public final int displayHeight;
    public final int imageWidth;
    public final int surfaceHeight;

    public CalculateBufferRunnable(STGLRender render, int surfaceWidth, int displayWidth, int displayHeight,
                                   int imageWidth, int surfaceHeight) {
        this.render = render;
        this.surfaceWidth = surfaceWidth;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        this.imageWidth = imageWidth;
        this.surfaceHeight = surfaceHeight;
    }

    @Override
    public void run() {
        STGLRender r = render;
        int height = displayHeight > 0 ? displayHeight : surfaceHeight;
        r.imageWidth = displayWidth;
        r.imageHeight = height;
        r.viewX = (surfaceWidth - displayWidth) / 2;
        // GL's y axis points up: a band moved up by the ratio gets a larger bottom offset.
        float spare = Math.max(0, surfaceHeight - height);
        r.viewY = Math.round(spare / 2.0f * (1.0f + r.translationRatio));
        r.scaleX = (float) imageWidth / Math.max(1, surfaceWidth);
        r.scaleY = (float) height / Math.max(1, surfaceHeight);
        r.lastTranslationRatio = r.translationRatio;
        r.dirty = true;
    }
}
