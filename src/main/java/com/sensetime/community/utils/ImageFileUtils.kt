/*
 * Shrinks image files to fit a maximum width and height and writes them as JPEG, and picks target
 * sizes for common aspect ratios. compressImageBySize first reads only the bounds, then decodes
 * with a sample size from calculateScaleFactor. Because the decoder can only subsample coarsely,
 * scaleBitmap then resizes the result to fit exactly. getCompressSize is separate and only does
 * arithmetic on the dimensions.
 */
package com.sensetime.community.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.File
import java.io.FileOutputStream
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

object ImageFileUtils {

    /**
     * Gives the larger ceiling ratio of source to limit: 4000x3000 with limits 1080x1920 gives
     * ceil(3.70)=4 and ceil(1.56)=2, so 4.
     */
    private fun calculateScaleFactor(srcWidth: Int, srcHeight: Int, maxWidth: Int, maxHeight: Int): Int {
        if (srcWidth <= maxWidth && srcHeight <= maxHeight) {
            return 1
        }

        val widthScaleFactor = ceil(srcWidth.toDouble() / maxWidth).toInt()
        val heightScaleFactor = ceil(srcHeight.toDouble() / maxHeight).toInt()
        return max(widthScaleFactor, heightScaleFactor)
    }

    private fun scaleBitmap(bitmap: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val widthRatio = maxWidth.toFloat() / width
        val heightRatio = maxHeight.toFloat() / height
        // The smaller ratio keeps the aspect ratio and fits both limits: a decoded 1000x750 with
        // limits 800x800 gives 0.8 and 800x600.
        val scaleRatio = min(widthRatio, heightRatio)

        val matrix = Matrix()
        matrix.postScale(scaleRatio, scaleRatio)

        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }

    /**
     * 根据最大宽高压缩图片文件
     * @param srcFile 源图片文件
     * @param destFile 目标压缩后文件
     * @param maxWidth 最大宽度
     * @param maxHeight 最大高度
     * @return 压缩是否成功
     */
    fun compressImageBySize(srcFile: File, destFile: File, maxWidth: Int, maxHeight: Int): Boolean {
        if (!srcFile.exists()) return false

        val options = BitmapFactory.Options()
        // With inJustDecodeBounds only outWidth and outHeight are filled, so no pixels are held in
        // memory to find the size.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(srcFile.path, options)

        val originalWidth = options.outWidth
        val originalHeight = options.outHeight

        val scaleFactor = calculateScaleFactor(originalWidth, originalHeight, maxWidth, maxHeight)

        val decodeOptions = BitmapFactory.Options()
        decodeOptions.inSampleSize = scaleFactor
        // BitmapFactory uses a power of two as the sample size and rounds others down, so the
        // decoded image can still exceed the limits; undecodable files return false.
        val bitmap = BitmapFactory.decodeFile(srcFile.path, decodeOptions) ?: return false

        // The check uses the original size, so a sampled bitmap is still resized whenever the
        // source was too big.
        val scaledBitmap = if (originalWidth <= maxWidth && originalHeight <= maxHeight) bitmap else scaleBitmap(bitmap, maxWidth, maxHeight)

        // The stream is closed and the bitmaps recycled whether or not an exception is thrown.
        return try {
            FileOutputStream(destFile).use { fos ->
                val success = scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
                fos.flush()
                success
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            scaledBitmap.recycle()
            bitmap.recycle()
        }
    }

    /**
     * 按指定规则处理图片宽高比例
     * @param srcWidth 原图宽度
     * @param srcHeight 原图高度
     * @return IntArray 调整后的宽高数组 [width, height]
     */
    fun getCompressSize(srcWidth: Int, srcHeight: Int): IntArray {
        val newSize = IntArray(2)
        newSize[0] = srcWidth
        newSize[1] = srcHeight
        // 3:4比例
        val ratio3_4 = srcWidth.toFloat() * 1.0f / srcHeight
        // Each known ratio is matched within 0.01, and its size is capped on the side named in its
        // branch: 1080x1440 gives ratio 0.75, width 600 and height 800.
        if (abs(0.75f - ratio3_4) < 0.01) {
            if (srcWidth > 600) {
                newSize[0] = 600
                newSize[1] = (newSize[0] * 1f / ratio3_4).toInt()
            }
        } else if (abs(1.3333334f - ratio3_4) < 0.01) {
            // 4:3 caps the height at 600 instead of the width.
            if (srcHeight > 600) {
                newSize[1] = 600
                newSize[0] = (newSize[1] * ratio3_4).toInt()
            }
            // 1:1比例
        } else if (abs(1 - ratio3_4) < 0.01) {
            if (srcWidth > 800) {
                newSize[0] = 800
                newSize[1] = (newSize[0] * 1f / ratio3_4).toInt()
            }
            // 16:9 比例
        } else if (abs(1.7777778f - ratio3_4) < 0.01) {
            // A 1920x1080 source (ratio about 1.778) becomes 1280x720; height is truncated to an
            // integer.
            if (srcWidth > 1280) {
                newSize[0] = 1280
                newSize[1] = (newSize[0] * 1f / ratio3_4).toInt()
            }
        } else if (abs(0.5625f - ratio3_4) < 0.01) {
            // The 9:16 portrait case caps height at 1280 and derives the width from the ratio.
            if (srcHeight > 1280) {
                newSize[1] = 1280
                newSize[0] = (newSize[1] * ratio3_4).toInt()
            }
        } else if (srcWidth > 800) {
            // Any other ratio caps width at 800; a smaller source keeps its size.
            newSize[0] = 800
            newSize[1] = (newSize[0] * 1f / ratio3_4).toInt()
        }

        return newSize
    }

}
