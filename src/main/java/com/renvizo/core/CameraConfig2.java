package com.renvizo.core;

import android.graphics.Bitmap;

/**
 * A sticker effect of the import editor: a bitmap (a border or watermark drawn from a view) laid
 * over the picture, from the file at {@link #sourcePath} when it has one; its "zValue" parameter
 * is the render level that orders it among the other stickers.
 */
public class CameraConfig2 extends Effect {
    public String sourcePath;
    public volatile Bitmap overlayBitmap;

    public void setOverlayBitmap(Bitmap bitmap) {
        overlayBitmap = bitmap;
    }

    @Override
    public void copyTo(Effect target) {
        super.copyTo(target);
        if (target instanceof CameraConfig2) {
            ((CameraConfig2) target).sourcePath = sourcePath;
            ((CameraConfig2) target).overlayBitmap = overlayBitmap;
        }
    }
}
