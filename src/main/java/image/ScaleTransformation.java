/*
 * A Glide transformation that delegates to fitCenter, taking bitmaps from the pool. Equality, hash
 * and cache key are all fixed per class.
 */
package image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/** Scales an item icon to fit inside its view, keeping its proportions (no crop). */
public final class ScaleTransformation extends BitmapTransformation {
    /**
     * These constant bytes go into the disk cache key, so results cached by this transformation
     * are kept apart from those of other transformations.
     */
    private static final byte[] ID = "image.ScaleTransformation".getBytes();

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.fitCenter(pool, toTransform, outWidth, outHeight);
    }

    /**
     * Every instance is equal to every other and shares one hash. This matches the fixed cache
     * key, so Glide treats any two instances as the same transformation.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ScaleTransformation;
    }

    @Override
    public int hashCode() {
        return ScaleTransformation.class.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID);
    }
}
