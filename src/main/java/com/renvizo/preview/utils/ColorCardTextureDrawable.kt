/*
 * Draws a texture bitmap stretched over the drawable's bounds and blends it with what lies
 * beneath, using a mode picked once from the luminance of baseColor: luminosity at lower alpha for
 * light colors, overlay for dark ones. The blend choice and the fallback filter are built at
 * construction, so each draw only configures the shared Paint, draws, and then clears it in a
 * finally block. On API 29 and up it sets a BlendMode; older versions use a PorterDuff overlay
 * xfermode or a color-matrix approximation of luminosity.
 */
package com.renvizo.preview.utils

import android.graphics.Bitmap
import android.graphics.BlendMode
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.os.Build
import kotlin.math.roundToInt

class ColorCardTextureDrawable(
    private val texture: Bitmap,
    private val baseColor: Int
) : Drawable() {

    private val texturePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val overlayXfermode = PorterDuffXfermode(PorterDuff.Mode.OVERLAY)
    private val luminosityFallbackFilter = buildLuminosityFallbackFilter(baseColor)
    /**
     * Fixed for the drawable's lifetime; for example white gives luminance 1.0, so luminosity at
     * 0.6, and black gives 0.0, so overlay at 0.8.
     */
    private val blendConfig = resolveBlendConfig(baseColor)

    /**
     * Kept apart from the paint alpha because draw multiplies it by the blend alpha each time.
     */
    private var drawableAlpha: Int = 255

    override fun draw(canvas: Canvas) {
        // A recycled bitmap cannot be drawn, and empty bounds would draw nothing, so both return
        // early.
        if (bounds.isEmpty || texture.isRecycled) {
            return
        }
        try {
            drawTexture(canvas)
        } finally {
            // Runs even if drawing throws, so the reused paint never carries a mode into the next
            // draw.
            clearTexturePaint()
        }
    }

    override fun setAlpha(alpha: Int) {
        drawableAlpha = alpha.coerceIn(0, 255)
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun getIntrinsicWidth(): Int = texture.width

    override fun getIntrinsicHeight(): Int = texture.height

    override fun getAlpha(): Int = drawableAlpha

    private fun drawTexture(canvas: Canvas) {
        // For example, alpha 255 with the light config gives 255 × 0.6 = 153.
        texturePaint.alpha = (drawableAlpha * blendConfig.alpha).roundToInt().coerceIn(0, 255)
        // Both are cleared before the branch so only one blending mechanism is active at a time.
        texturePaint.colorFilter = null
        texturePaint.xfermode = null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            texturePaint.blendMode = when (blendConfig.mode) {
                BLEND_MODE_LUMINOSITY -> BlendMode.LUMINOSITY
                BLEND_MODE_OVERLAY -> BlendMode.OVERLAY
                else -> null
            }
        } else if (blendConfig.mode == BLEND_MODE_OVERLAY) {
            texturePaint.xfermode = overlayXfermode
        } else if (blendConfig.mode == BLEND_MODE_LUMINOSITY) {
            // Approximates luminosity blending by recoloring the texture's gray levels toward
            // baseColor.
            texturePaint.colorFilter = luminosityFallbackFilter
        }

        // A null source rect draws the whole bitmap scaled to fill bounds.
        canvas.drawBitmap(
            texture,
            null,
            bounds,
            texturePaint
        )
    }

    private fun clearTexturePaint() {
        texturePaint.xfermode = null
        texturePaint.colorFilter = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            texturePaint.blendMode = null
        }
    }

    companion object {
        private const val LIGHT_LUMINANCE_THRESHOLD = 0.5f
        private const val LIGHT_ALPHA = 0.6f
        private const val DARK_ALPHA = 0.8f
        private const val BLEND_MODE_LUMINOSITY = "luminosity"
        private const val BLEND_MODE_OVERLAY = "overlay"

        data class BlendConfig(
            val mode: String,
            val alpha: Float
        )

        private fun buildLuminosityFallbackFilter(baseColor: Int): ColorMatrixColorFilter {
            val r = Color.red(baseColor).toFloat()
            val g = Color.green(baseColor).toFloat()
            val b = Color.blue(baseColor).toFloat()
            /**
             * Uses the 0..255 scale so it can serve directly as a matrix offset, unlike
             * relativeLuminance's 0..1. For example, (200,100,50) gives 124.5, so the offsets are
             * 75.5, −24.5 and −74.5, and a gray of 100 becomes (175.5, 75.5, 25.5).
             */
            val baseLuminance = r * 0.3f + g * 0.59f + b * 0.11f
            // 颜色矩阵:去色 Y=0.3R+0.59G+0.11B,再按 baseColor 各通道与其明度之差偏移
            return ColorMatrixColorFilter(
                floatArrayOf(
                    0.3f, 0.59f, 0.11f, 0f, r - baseLuminance, // R
                    0.3f, 0.59f, 0.11f, 0f, g - baseLuminance, // G
                    0.3f, 0.59f, 0.11f, 0f, b - baseLuminance, // B
                    0f, 0f, 0f, 1f, 0f                // A
                )
            )
        }

        private fun resolveBlendConfig(baseColor: Int): BlendConfig {
            // Exactly 0.5 counts as light.
            return if (relativeLuminance(baseColor) >= LIGHT_LUMINANCE_THRESHOLD) {
                BlendConfig(BLEND_MODE_LUMINOSITY, LIGHT_ALPHA)
            } else {
                BlendConfig(BLEND_MODE_OVERLAY, DARK_ALPHA)
            }
        }

        private fun relativeLuminance(color: Int): Float {
            return luminosity(
                red = Color.red(color) / 255f,
                green = Color.green(color) / 255f,
                blue = Color.blue(color) / 255f
            )
        }

        private fun luminosity(red: Float, green: Float, blue: Float): Float {
            return red * 0.3f + green * 0.59f + blue * 0.11f
        }
    }
}
