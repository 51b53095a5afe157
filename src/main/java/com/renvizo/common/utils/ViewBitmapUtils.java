/*
 * Renders a view into a new ARGB_8888 bitmap of the requested size.
 */
package com.renvizo.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/** Draws a view into a bitmap of the given size. */
public final class ViewBitmapUtils {
    private ViewBitmapUtils() {
    }

    public static Bitmap createBitmap(View view, int width, int height) {
        // Sizes below 1 become 1. A view with zero width or height is drawn unscaled; a 200x100
        // view into 100x100 scales by 0.5 and 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            canvas.scale((float) width / view.getWidth(), (float) height / view.getHeight());
        }
        view.draw(canvas);
        return bitmap;
    }
}
