package com.renvizo.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

import yuv.YuvFrame;

/** Turns an NV21/YUY2 camera frame into an upright bitmap, optionally centre-cropped to a ratio. */
public final class YuvUtils {
    private YuvUtils() {
    }

    /**
     * @param keepRatio width over height of the result after rotation; 0 keeps the frame's own
     * @param extraRotation degrees added to the frame's orientation
     */
    public static Bitmap decode(YuvFrame frame, float keepRatio, int extraRotation) {
        YuvImage image = new YuvImage(frame.data, frame.format, frame.width, frame.height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, frame.width, frame.height), 95, out);
        byte[] jpeg = out.toByteArray();
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return null;
        }
        bitmap = ImageUtils.rotate(bitmap, (frame.orientation + extraRotation) % 360);
        if (keepRatio <= 0f) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cropW = w;
        int cropH = Math.round(w / keepRatio);
        if (cropH > h) {
            cropH = h;
            cropW = Math.round(h * keepRatio);
        }
        if (cropW == w && cropH == h) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
    }
}
