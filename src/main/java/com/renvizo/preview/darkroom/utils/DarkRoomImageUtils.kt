/*
 * Decodes image files into bitmaps sized against limits of 4096 pixels per side and 50 MB, and
 * checks existing bitmaps against the same limits. loadImageSafely first decodes only the bounds
 * and passes the size to calculateCompressionParams. That method folds the dimension and memory
 * limits into one scale factor and rounds it up to a power-of-two sample size, which is then used
 * for the real decode. A Matrix rescale follows only when the returned CompressionInfo asks for
 * it. Exceptions are logged and turned into a null result.
 */
package com.renvizo.preview.darkroom.utils

import AppLogger.Logger2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix

import kotlin.math.sqrt

/**
 * 黑房图片处理工具类
 * 提供安全且高效的图片加载、压缩功能
 */
object DarkRoomImageUtils {

    private const val TAG = "DarkRoomImageUtils"

    // Bitmap安全限制
    private const val MAX_IMAGE_WIDTH = 4096
    private const val MAX_IMAGE_HEIGHT = 4096
    /**
     * Limit on decoded pixel bytes: 50 * 1024 * 1024 = 52,428,800.
     */
    private const val MAX_BITMAP_MEMORY = 50 * 1024 * 1024L // 50MB

    /**
     * 加载图片的内部压缩策略
     */
    data class CompressionInfo(
        val sampleSize: Int,
        val needsMatrixScale: Boolean,
        val targetWidth: Int,
        val targetHeight: Int
    )

    /**
     * 根据图片尺寸计算最优的压缩参数
     * 混合使用inSampleSize和Matrix缩放
     */
    private fun calculateCompressionParams(originalWidth: Int, originalHeight: Int): CompressionInfo {
        // 1. 基础尺寸限制检查
        val widthScale = if (originalWidth > MAX_IMAGE_WIDTH) originalWidth.toFloat() / MAX_IMAGE_WIDTH else 1f
        val heightScale = if (originalHeight > MAX_IMAGE_HEIGHT) originalHeight.toFloat() / MAX_IMAGE_HEIGHT else 1f

        // 2. 内存限制检查 (假设ARGB_8888，4字节/像素)
        val estimatedMemory = originalWidth * originalHeight * 4L
        val memoryScale = if (estimatedMemory > MAX_BITMAP_MEMORY) {
            // Square root because memory grows with both sides: scaling each side down by 1.914
            // brings that 8000x6000 estimate to the 50 MB limit.
            sqrt(estimatedMemory.toDouble() / MAX_BITMAP_MEMORY).toFloat()
        } else 1f

        // 3. 取最大缩放比例
        val totalScale = maxOf(widthScale, heightScale, memoryScale)

        // 4. 计算最优inSampleSize (2的幂次)
        val sampleSize = calculateInSampleSize(totalScale)

        // 5. 判断是否需要额外的Matrix缩放
        val afterSampleWidth = originalWidth / sampleSize
        val afterSampleHeight = originalHeight / sampleSize
        /**
         * Measured after integer division by the sample size; the 4000x3000 example is within both
         * limits, so no Matrix step is flagged.
         */
        val needsMatrixScale = afterSampleWidth > MAX_IMAGE_WIDTH || afterSampleHeight > MAX_IMAGE_HEIGHT

        // 6. 计算目标尺寸
        var targetWidth = afterSampleWidth
        var targetHeight = afterSampleHeight

        if (needsMatrixScale) {
            // 确保最终尺寸在安全范围内
            targetWidth = minOf(targetWidth, MAX_IMAGE_WIDTH)
            targetHeight = minOf(targetHeight, MAX_IMAGE_HEIGHT)
        }

        Logger2.info(TAG,"压缩参数计算: 原始=${originalWidth}x${originalHeight}, " +
            "缩放比例=${totalScale}, sampleSize=${sampleSize}, " +
            "目标尺寸=${targetWidth}x${targetHeight}, 需要Matrix缩放=${needsMatrixScale}", null)


        return CompressionInfo(sampleSize,needsMatrixScale, targetWidth, targetHeight)
    }

    /**
     * 计算inSampleSize (必须是2的幂次)
     */
    private fun calculateInSampleSize(scale: Float): Int {
        var sampleSize = 1
        // Doubles until it reaches at least the scale: 1.0 stays 1, 1.953 becomes 2, and 2.1
        // becomes 4.
        while (sampleSize < scale) {
            sampleSize *= 2
        }
        return sampleSize
    }

    /**
     * 使用Matrix进行精确缩放
     */
    private fun scaleBitmapWithMatrix(source: Bitmap, targetWidth: Int, targetHeight: Int): Bitmap {
        val scaleX = targetWidth.toFloat() / source.width
        val scaleY = targetHeight.toFloat() / source.height
        // The smaller ratio fits the whole image inside the target box without distortion;
        // scaledWidth and scaledHeight below only feed the log.
        val scale = minOf(scaleX, scaleY) // 保持宽高比

        val matrix = Matrix().apply {
            setScale(scale, scale)
        }

        val scaledWidth = (source.width * scale).toInt()
        val scaledHeight = (source.height * scale).toInt()

        Logger2.info(TAG,"Matrix缩放: ${source.width}x${source.height} -> ${scaledWidth}x${scaledHeight}", null)

        // Transforms the full source rectangle with filtering enabled for smoother downscaling.
        return Bitmap.createBitmap(
            source, 0, 0, source.width, source.height,
            matrix, true
        )
    }

    /**
     * 检查Bitmap安全性
     */
    fun isBitmapSafe(bitmap: Bitmap?): Boolean {
        // Null or recycled bitmaps are reported as failing before any size is read.
        if (bitmap == null || bitmap.isRecycled) return false

        val width = bitmap.width
        val height = bitmap.height
        val memorySize = bitmap.byteCount.toLong()

        val sizeValid = width <= MAX_IMAGE_WIDTH && height <= MAX_IMAGE_HEIGHT
        // Uses the actual byteCount, so a 4096x4096 ARGB_8888 bitmap (67,108,864 bytes) fails this
        // check even though both sides pass.
        val memoryValid = memorySize <= MAX_BITMAP_MEMORY

        Logger2.info(TAG,"Bitmap安全检查: 尺寸=${width}x${height}(${sizeValid}), " +
            "内存=${memorySize / 1024 / 1024}MB(${memoryValid})", null)


        return sizeValid && memoryValid
    }

    /**
     * 安全地加载图片，支持优雅降级
     * @param imagePath 图片路径
     * @return 加载成功的Bitmap，失败返回null
     */
    fun loadImageSafely(imagePath: String): Bitmap? {
        return try {
            // 1. 首先获取图片尺寸信息而不加载像素数据
            val boundsOptions = BitmapFactory.Options().apply {
                // The bounds-only decode fills outWidth and outHeight without allocating pixels;
                // the returned bitmap is ignored.
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(imagePath, boundsOptions)

            val originalWidth = boundsOptions.outWidth
            val originalHeight = boundsOptions.outHeight

            // Catches files that cannot be decoded, which leave the bounds non-positive.
            if (originalWidth <= 0 || originalHeight <= 0) {
                Logger2.warn(TAG,"无效的图片尺寸: ${originalWidth}x${originalHeight}", null)

                // This return exits loadImageSafely directly from inside the try expression.
                return null
            }


            Logger2.info(TAG,"原始图片尺寸: ${originalWidth}x${originalHeight}", null)

            // 2. 计算压缩参数
            val compressionInfo = calculateCompressionParams(originalWidth, originalHeight)

            // 3. 使用inSampleSize进行初步压缩
            val decodeOptions = BitmapFactory.Options().apply {
                inSampleSize = compressionInfo.sampleSize
                // ARGB_8888 matches the 4 bytes per pixel assumed by the memory estimate.
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }

            // A null decode result returns null from the function instead of reaching the Matrix
            // step.
            var result = BitmapFactory.decodeFile(imagePath, decodeOptions)
                ?: return null

            Logger2.info(TAG,"初步压缩后尺寸: ${result.width}x${result.height}", null)

            // 4. 如果需要，使用Matrix进行精确缩放
            if (compressionInfo.needsMatrixScale) {
                val scaledResult = scaleBitmapWithMatrix(
                    result,
                    compressionInfo.targetWidth,
                    compressionInfo.targetHeight
                )

                // 回收原始bitmap
                result.recycle()
                result = scaledResult
            }


            result
        } catch (e: Exception) {
            Logger2.error(TAG, "加载图片失败: $imagePath", e)
            null
        }
    }
}
