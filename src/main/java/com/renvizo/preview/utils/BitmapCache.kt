/*
 * Keeps one process-wide bitmap; saving a new one recycles the previous one, so an earlier
 * getBitmap result becomes unusable.
 */
package com.renvizo.preview.utils

import android.graphics.Bitmap

object BitmapCache {
    private const val CACHE_KEY = "temp_blur_background"
    private var cachedBitmap: Bitmap? = null

    fun saveBitmap(bitmap: Bitmap) {
        clearCache() // 清理旧内存
        cachedBitmap = bitmap
    }

    fun getBitmap(): Bitmap? = cachedBitmap

    fun clearCache() {
        cachedBitmap?.recycle()
        cachedBitmap = null
    }
}
