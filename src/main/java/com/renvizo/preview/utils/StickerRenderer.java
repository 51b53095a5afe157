package com.renvizo.preview.utils;

import android.graphics.Bitmap;
import android.view.View;

import com.renvizo.common.utils.ViewBitmapUtils;
import com.renvizo.core.CameraConfig2;
import com.renvizo.preview.preview.PreviewFilterGLSurfaceView;
import com.renvizo.preview.utils.border.BaseBorder;

/**
 * Turns a border's views into the sticker the GL preview lays over the picture: the view is
 * drawn at its size times ratio (view pixels to output pixels) and the preview redraws.
 */
public final class StickerRenderer {
    private StickerRenderer() {
    }

    public static void renderSticker(CameraConfig2 effect, View view, int width, int height, float ratio,
                                     PreviewFilterGLSurfaceView glView, BaseBorder item) {
        if (view == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = ViewBitmapUtils.createBitmap(view, width, height);
        if (bitmap != null && ratio > 0f && ratio != 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(width * ratio), Math.round(height * ratio), true);
        }
        effect.setOverlayBitmap(bitmap);
        glView.requestRender();
    }
}
