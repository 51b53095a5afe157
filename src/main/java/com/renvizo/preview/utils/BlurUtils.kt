package com.renvizo.preview.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.Log
import androidx.annotation.FloatRange
import com.google.android.renderscript.Toolkit
import com.renvizo.common.utils.BitmapUtils
import com.sensetime.community.image.FastBlur
import java.util.Random
import kotlin.math.max

object BlurUtils {

    enum class BlurMethod {
        TOOLKIT,
        RENDER_SCRIPT,
        STACK_BLUR,
        FAST_BLUR
    }


    /**
     * Detects if a bitmap is a solid color by sampling pixels.
     */
    private fun isSolidColor(bitmap: Bitmap): Boolean {
        // Samples about a 10 x 10 grid regardless of size, e.g. a 1080 x 1920 bitmap is read every
        // 108 px across and 192 px down; the step is at least 1 so small bitmaps are still
        // sampled.
        val sampleStepX = max(1, bitmap.width / 10)
        val sampleStepY = max(1, bitmap.height / 10)

        val sampledPixels = mutableListOf<Int>()
        for (y in 0 until bitmap.height step sampleStepY) {
            for (x in 0 until bitmap.width step sampleStepX) {
                sampledPixels.add(bitmap.getPixel(x, y))
            }
        }

        if (sampledPixels.isEmpty()) return false

        val avgR = sampledPixels.map { it shr 16 and 0xFF }.average()
        val avgG = sampledPixels.map { it shr 8 and 0xFF }.average()
        val avgB = sampledPixels.map { it and 0xFF }.average()

        // Sum of squared RGB distances from the mean colour; alpha is ignored, so pixels differing
        // only in transparency count as the same colour.
        val totalVariance = sampledPixels.sumOf { pixel ->
            val r = (pixel shr 16 and 0xFF).toDouble()
            val g = (pixel shr 8 and 0xFF).toDouble()
            val b = (pixel and 0xFF).toDouble()
            (r - avgR).let { it * it } + (g - avgG).let { it * it } + (b - avgB).let { it * it }
        }

        // A mean squared distance under 100 means the samples sit roughly within 10 levels of the
        // average colour overall.
        val avgVariance = totalVariance / sampledPixels.size
        // Threshold to define "solid color"
        return avgVariance < 100.0
    }

    /**
     * Adds noise to a bitmap to break up large areas of solid color.
     */
    private fun addNoiseToBitmap(bitmap: Bitmap): Bitmap {
        // Draws on a mutable copy so the caller's bitmap is left unchanged; a null config falls
        // back to ARGB_8888.
        val resultBitmap = bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(resultBitmap)
        val random = Random()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            alpha = 30 // Noise intensity
        }

        // Add a number of noise points proportional to the bitmap size
        val noiseCount = (bitmap.width * bitmap.height * 0.01f).toInt()
        for (i in 0 until noiseCount) {
            val x = random.nextFloat() * bitmap.width
            val y = random.nextFloat() * bitmap.height
            
            // nextFloat can round up to exactly the edge after multiplying, so the coordinate is
            // clamped to a valid pixel index before getPixel.
            val pixel = bitmap.getPixel(x.toInt().coerceIn(0, bitmap.width - 1), y.toInt().coerceIn(0, bitmap.height - 1))
            // Brightness offset in -10..10, applied equally to R, G and B and clamped to 0..255 so
            // channels never wrap.
            val noiseValue = (random.nextInt(21) - 10) // Slight change in brightness

            val r = (Color.red(pixel) + noiseValue).coerceIn(0, 255)
            val g = (Color.green(pixel) + noiseValue).coerceIn(0, 255)
            val b = (Color.blue(pixel) + noiseValue).coerceIn(0, 255)
            
            paint.color = Color.argb(Color.alpha(pixel) * 30 / 255, r, g, b)
            canvas.drawPoint(x, y, paint)
        }
        return resultBitmap
    }

    /**
     * Preprocesses the bitmap if it's a solid color.
     */
    private fun preprocessSolidColor(bitmap: Bitmap): Bitmap {
        return if (isSolidColor(bitmap)) {
            addNoiseToBitmap(bitmap)
        } else {
            bitmap
        }
    }

    fun blurAuto(
        context: Context,
        bitmap: Bitmap,
        @FloatRange(from = 0.0, to = 25.0) radius: Float // 模糊半径 (保持与 RenderScript 参数一致)
    ): Bitmap? {
        // Fallback chain: each backend returns null on failure instead of throwing, so the next
        // one is tried in order Toolkit, RenderScript, StackBlur, FastBlur; null is returned only
        // if all four fail.
        var result: Bitmap? = blurWithToolkit(bitmap, radius)
        if (result == null) {
            result = blurWithRenderScript(context, bitmap, radius)
            if (result == null) {
                // The integer backends take a truncated radius, e.g. 7.9 becomes 7; a radius below
                // 1 is later raised to 1 by coerceIn.
                val radiusInt = radius.toInt()
                result = blurWithStackBlur(bitmap, radiusInt)
                if (result == null) {
                    result = blurWithFastBlur(bitmap, radiusInt)
                }
            }
        }
        return result
    }

    /**
     * 使用 RenderScript 进行模糊处理
     *
     * @param context 上下文对象
     * @param bitmap 原始 Bitmap
     * @param radius 模糊半径 (0.0 到 25.0 之间)
     * @return 模糊后的 Bitmap，如果失败则返回 null
     */
    fun blurWithRenderScript(
        context: Context,
        bitmap: Bitmap,
        @FloatRange(from = 0.0, to = 25.0) radius: Float
    ): Bitmap? {
        return try {
            // Early return inside try still yields null to the caller, matching the failure
            // contract.
            if (bitmap.isRecycled || bitmap.width <= 0 || bitmap.height <= 0) {
                return null
            }
            val processedBitmap = preprocessSolidColor(bitmap)
            BitmapUtils.renderScriptBlur(context, processedBitmap, radius)
        } catch (e: Exception) {
            Log.e("BlurUtils", "RenderScript blur failed", e)
            null
        }
    }

    /**
     * 使用 Toolkit 进行模糊处理
     *
     * @param bitmap 原始 Bitmap
     * @param radius 模糊半径 (当前固定使用 25)
     * @param downscale 下采样比例 (当前未使用)
     * @return 模糊后的 Bitmap，如果失败则返回 null
     */
    fun blurWithToolkit(
        bitmap: Bitmap,
        @FloatRange(from = 0.0, to = 25.0) radius: Float,
        @Suppress("unused") downscale: Float = 0.5f
    ): Bitmap? {
        return try {
            if (bitmap.isRecycled || bitmap.width <= 0 || bitmap.height <= 0) {
                return null
            }
            val processedBitmap = preprocessSolidColor(bitmap)
            // The radius argument is not passed on: Toolkit always blurs with 25, so callers
            // reaching this path get the same blur strength whatever radius they ask for.
            Toolkit.blur(processedBitmap, 25)
        } catch (e: Exception) {
            Log.e("BlurUtils", "Toolkit blur failed", e)
            null
        }
    }

    /**
     * 使用 StackBlur 算法进行模糊处理
     * @param bitmap 原始 Bitmap
     * @param radius 模糊半径 (1 到 25 之间)
     * @return 模糊后的 Bitmap，如果失败则返回 null
     */
    fun blurWithStackBlur(bitmap: Bitmap, radius: Int): Bitmap? {
        return try {
            if (bitmap.isRecycled || bitmap.width <= 0 || bitmap.height <= 0) return null
            val processedBitmap = preprocessSolidColor(bitmap)
            BitmapUtils.stackBlur(processedBitmap, radius.coerceIn(1, 25))
        } catch (e: Exception) {
            Log.e("BlurUtils", "StackBlur failed", e)
            null
        }
    }

    /**
     * 使用 FastBlur 算法进行模糊处理
     * @param bitmap 原始 Bitmap
     * @param radius 模糊半径 (1 到 25 之间)
     * @return 模糊后的 Bitmap，如果失败则返回 null
     */
    fun blurWithFastBlur(bitmap: Bitmap, radius: Int): Bitmap? {
        return try {
            if (bitmap.isRecycled || bitmap.width <= 0 || bitmap.height <= 0) return null
            val processedBitmap = preprocessSolidColor(bitmap)
            FastBlur.blur(processedBitmap, radius.coerceIn(1, 25), true)
        } catch (e: Exception) {
            Log.e("BlurUtils", "FastBlur failed", e)
            null
        }
    }

    fun blurSolidColor(bitmap: Bitmap, @FloatRange(from = 0.0, to = 25.0) radius: Float, context: Context): Bitmap? {
        // Adds noise unconditionally, and each backend may add noise again if the result still
        // tests as solid.
        return blurAuto(context, addNoiseToBitmap(bitmap), radius)
    }
}
