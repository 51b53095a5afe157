package com.sensetime.community.image

import android.graphics.Bitmap

/**
 * Blurs a bitmap in memory: three passes of a horizontal and a vertical box blur of the given
 * radius, which come close to a Gaussian blur.
 */
object FastBlur {

    /**
     * Returns the blurred bitmap, or null when [radius] is below 1. With [canReuseInBitmap] the
     * pixels of [sentBitmap] are blurred in place (when it is mutable); otherwise a copy is blurred.
     */
    @JvmStatic
    fun blur(sentBitmap: Bitmap, radius: Int, canReuseInBitmap: Boolean): Bitmap? {
        if (radius < 1) {
            return null
        }
        val bitmap = if (canReuseInBitmap && sentBitmap.isMutable) {
            sentBitmap
        } else {
            sentBitmap.copy(sentBitmap.config ?: Bitmap.Config.ARGB_8888, true) ?: return null
        }
        val w = bitmap.width
        val h = bitmap.height
        if (w <= 0 || h <= 0) {
            return bitmap
        }
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val tmp = IntArray(w * h)
        repeat(3) {
            boxBlur(pixels, tmp, w, h, radius, true)
            boxBlur(tmp, pixels, w, h, radius, false)
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        return bitmap
    }

    /** One box-blur pass along rows ([horizontal]) or columns, from [src] into [dst]. */
    private fun boxBlur(src: IntArray, dst: IntArray, w: Int, h: Int, radius: Int, horizontal: Boolean) {
        val lines = if (horizontal) h else w
        val length = if (horizontal) w else h
        val window = radius * 2 + 1
        for (line in 0 until lines) {
            var a = 0
            var r = 0
            var g = 0
            var b = 0
            // The window starts centred on the first pixel; pixels past the edges repeat the edge.
            for (i in -radius..radius) {
                val p = src[index(line, i.coerceIn(0, length - 1), w, horizontal)]
                a += p ushr 24
                r += (p shr 16) and 0xFF
                g += (p shr 8) and 0xFF
                b += p and 0xFF
            }
            for (i in 0 until length) {
                dst[index(line, i, w, horizontal)] =
                    ((a / window) shl 24) or ((r / window) shl 16) or ((g / window) shl 8) or (b / window)
                val out = src[index(line, (i - radius).coerceIn(0, length - 1), w, horizontal)]
                val inp = src[index(line, (i + radius + 1).coerceIn(0, length - 1), w, horizontal)]
                a += (inp ushr 24) - (out ushr 24)
                r += ((inp shr 16) and 0xFF) - ((out shr 16) and 0xFF)
                g += ((inp shr 8) and 0xFF) - ((out shr 8) and 0xFF)
                b += (inp and 0xFF) - (out and 0xFF)
            }
        }
    }

    private fun index(line: Int, pos: Int, w: Int, horizontal: Boolean): Int =
        if (horizontal) line * w + pos else pos * w + line
}
