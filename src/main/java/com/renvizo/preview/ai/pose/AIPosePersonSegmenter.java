package com.renvizo.preview.ai.pose;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

/**
 * The pose coach's person segmentation as AIPoseAnalysisEffectView draws it: per person a mask and a
 * border bitmap placed at bitmapBounds in a maskWidth x maskHeight space.
 */
public final class AIPosePersonSegmenter {

    public static final class PersonMask {
        @Nullable
        public final Bitmap maskBitmap;
        @Nullable
        public final Bitmap borderBitmap;
        /** The person's box in mask space. */
        @NonNull
        public final Rect bounds;
        /** Where the bitmaps sit in mask space, one bitmap pixel per mask unit. */
        @NonNull
        public final Rect bitmapBounds;

        public PersonMask(@Nullable Bitmap maskBitmap, @Nullable Bitmap borderBitmap, @NonNull Rect bounds, @NonNull Rect bitmapBounds) {
            this.maskBitmap = maskBitmap;
            this.borderBitmap = borderBitmap;
            this.bounds = bounds;
            this.bitmapBounds = bitmapBounds;
        }
    }

    public static final class PersonMaskResult {
        public final int width;
        public final int height;
        @NonNull
        public final List<PersonMask> masks;

        public PersonMaskResult(int width, int height, @Nullable List<PersonMask> masks) {
            this.width = width;
            this.height = height;
            this.masks = masks == null ? Collections.emptyList() : masks;
        }

        public boolean isValid() {
            return width > 0 && height > 0;
        }
    }
}
