package com.renvizo.preview;

import android.graphics.Bitmap;

import com.renvizo.common.utils.BitmapUtils;

import java.io.File;

/** Makes the small picture the album entry shows for a finished photo. */
public final class ThumbnailTask {
    public static final int SIZE = 256;

    private ThumbnailTask() {
    }

    /** The thumbnail's file and the photo's size. */
    public static final class Result {
        public final String path;
        public final int width;
        public final int height;

        public Result(String path, int width, int height) {
            this.path = path;
            this.width = width;
            this.height = height;
        }
    }

    /** Scales the photo down to at most SIZE px on its long side and saves it as JPEG at path. */
    public static Result make(Bitmap photo, String path) {
        float scale = Math.min(1f, (float) SIZE / Math.max(photo.getWidth(), photo.getHeight()));
        Bitmap small = Bitmap.createScaledBitmap(photo, Math.max(1, Math.round(photo.getWidth() * scale)),
                Math.max(1, Math.round(photo.getHeight() * scale)), true);
        File file = new File(path);
        file.getParentFile().mkdirs();
        BitmapUtils.saveBitmap(small, file, Bitmap.CompressFormat.JPEG, small != photo);
        return new Result(path, photo.getWidth(), photo.getHeight());
    }
}
