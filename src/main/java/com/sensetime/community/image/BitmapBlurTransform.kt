/*
 * Glide calls transform on each load that uses this transformation and receives a downsampled,
 * blurred bitmap taken from its pool. equals, hashCode and the disk cache key all depend on radius
 * and sampling, so Glide reuses cached results only for matching settings.
 */
package com.sensetime.community.image

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide transformation that scales the image down by [sampling] and blurs it with [FastBlur] at
 * [radius]; the view scales the small blurred bitmap back up.
 */
class BitmapBlurTransform(private val radius: Int = 25, private val sampling: Int = 1) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // A sampling of 0 or less is treated as 1, which avoids division by zero.
        val sample = sampling.coerceAtLeast(1)
        // Example: a 1000x600 source with sampling 4 gives 250x150; each side stays at least 1 px.
        val width = (toTransform.width / sample).coerceAtLeast(1)
        val height = (toTransform.height / sample).coerceAtLeast(1)
        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Scaling the canvas by 1/sample draws the whole source into the smaller bitmap.
        canvas.scale(1f / sample, 1f / sample)
        canvas.drawBitmap(toTransform, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG))
        // When FastBlur returns null, the unblurred downsampled bitmap is returned.
        return FastBlur.blur(bitmap, radius, true) ?: bitmap
    }

    override fun equals(other: Any?): Boolean =
        other is BitmapBlurTransform && other.radius == radius && other.sampling == sampling

    override fun hashCode(): Int = ID.hashCode() + radius * 1000 + sampling * 10

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID$radius$sampling".toByteArray(Key.CHARSET))
    }

    private companion object {
        const val ID = "com.sensetime.community.image.BitmapBlurTransform"
    }
}
