/*
 * Glide calls transform, which computes the largest centred crop of the source at the requested
 * aspect ratio and copies it into a bitmap from the pool. equals, hashCode and the disk cache key
 * depend only on ratio, so cached results are shared between instances with the same ratio.
 */
package com.sensetime.community.image

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide transformation that crops the centre of the image to the aspect ratio [ratio]
 * (width / height); a ratio of 0 or less keeps the image as it is.
 */
class BitmapCropTransform(private val ratio: Float) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        if (ratio <= 0f) {
            return toTransform
        }
        val srcW = toTransform.width
        val srcH = toTransform.height
        var cropW = srcW
        // The crop first tries the full width. Example: ratio 2 on 1000x800 gives a height of 500,
        // so the crop is 1000x500 and top is 150.
        var cropH = (srcW / ratio).toInt()
        // When the full width would need more height than the source has, the height is used
        // instead. Example: ratio 1 on 1000x600 gives 600x600, and left is 200.
        if (cropH > srcH) {
            cropH = srcH
            cropW = (srcH * ratio).toInt()
        }
        // Keeps each side between 1 px and the source size despite rounding; a ratio of 0.0001 on
        // a 1000x600 source makes cropW 0, which is raised to 1.
        cropW = cropW.coerceIn(1, srcW)
        cropH = cropH.coerceIn(1, srcH)
        val left = (srcW - cropW) / 2
        val top = (srcH - cropH) / 2
        // Keeps the source's pixel format and falls back to ARGB_8888 when the source reports
        // none.
        val bitmap = pool.get(cropW, cropH, toTransform.config ?: Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawBitmap(
            toTransform,
            Rect(left, top, left + cropW, top + cropH),
            Rect(0, 0, cropW, cropH),
            Paint(Paint.FILTER_BITMAP_FLAG)
        )
        return bitmap
    }

    override fun equals(other: Any?): Boolean = other is BitmapCropTransform && other.ratio == ratio

    /**
     * Ratios within 0.001 of each other can share a hash, but equals still tells them apart.
     */
    override fun hashCode(): Int = ID.hashCode() + (ratio * 1000).toInt()

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID$ratio".toByteArray(Key.CHARSET))
    }

    private companion object {
        const val ID = "com.sensetime.community.image.BitmapCropTransform"
    }
}
