/*
 * Helpers that decode base64 data strings, encode JPEG bytes, shrink images to fit a byte budget,
 * rotate images and build blurred images. blur and blurRect draw a filled shape with a mask-filter
 * blur and pass it to blurBitmap. blurBitmap draws a smaller copy onto a canvas and then applies
 * the toolkit's box blur. Several paths recycle the bitmap they receive: downscaleBitmap and
 * blurBitmap by default, zoomBitmap always, and compressBitmap whenever it shrinks. Callers must
 * not reuse an input bitmap after these calls.
 */
package com.renvizo.preview.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.Base64
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import com.google.android.renderscript.Toolkit
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlin.math.sqrt

object BitmapTools {

    /**
     * 缩小Bitmap尺寸，bitmap的宽高缩小为原来的downscale
     * @param source 原bitmap
     * @param downscale 要缩小的比例[0.0,1.0]
     * @param canvas 复用的画布
     * @param src 从原图截取的图片区域
     * @param dst 目标bitmap的区域
     * @param isSourceRecycle 缩小后是否要回收原bitmap：推荐缓存大图bitmap时传true
     */
    private fun downscaleBitmap(
        source: Bitmap,
        downscale: Float,
        canvas: Canvas = Canvas(),
        src: Rect = Rect(),
        dst: Rect = Rect(),
        isSourceRecycle: Boolean = true
    ): Bitmap {
        // 每次必须调用set，确保重置
        src.set(0, 0, source.width, source.height)
        // The size is truncated, so 1000x800 at 0.36 gives 360x288; a side shorter than 3 pixels
        // becomes 0 at that factor, and createBitmap rejects 0.
        val width = (source.width * downscale).toInt()
        val height = (source.height * downscale).toInt()
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val dx = -src.left * downscale
        val dy = -src.top * downscale
        val matrix = Matrix()
        matrix.preScale(downscale, downscale)
        matrix.postTranslate(dx, dy)
        canvas.setMatrix(matrix)
        // The passed-in canvas is pointed at the new bitmap, so one canvas can be reused across
        // calls.
        canvas.setBitmap(bitmap)
        dst.set(0, 0, width, height)
        canvas.drawBitmap(source, src, dst, null)

        // Recycling happens only after drawBitmap has read the source; after that the caller's
        // bitmap cannot be drawn.
        if (isSourceRecycle) {
            source.recycle()
        }
        return bitmap
    }

    /**
     * base64字符串转bitmap
     * @param base64 base64
     * @return bitmap
     */
    fun base64ToBitmap(base64: String?): Bitmap? {
        // Expects a "prefix,<payload>" form and decodes only the text after the first comma; input
        // without a comma has no parts[1] and throws.
        if (base64 == null) return null
        val parts = base64.split(",")
        val bytes = Base64.decode(parts[1], Base64.DEFAULT)
        // decodeByteArray returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    /**
     * Bitmap转为byte数组
     */
    fun bitmapToByteArray(bitmap: Bitmap?): ByteArray? {
        // Stays null if compress throws; close sits in its own try, so it runs even after an
        // encoding failure.
        var result: ByteArray? = null
        if (bitmap == null) return result
        val output = ByteArrayOutputStream()
        try {
            // JPEG at quality 100 has no alpha channel, so transparent pixels do not survive this
            // encoding.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
            result = output.toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            output.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * 生成指定宽高的模糊框
     * @param width 宽
     * @param height 高
     * @param radius 模糊半径
     * @param color 颜色
     */
    fun blur(width: Int, height: Int, radius: Float, color: Int): Bitmap {
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val p = Paint()
        p.color = color
        p.maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
        val rectF = RectF(0f, 0f, output.width.toFloat(), output.height.toFloat())
        // 2.toFloat() binds first, so this is float division: width 101 gives corner radii of
        // 50.5, and a square size draws a circle.
        canvas.drawRoundRect(rectF, width / 2.toFloat(), width / 2.toFloat(), p) // 圆角
        // The result passes through blurBitmap's defaults, so it comes back at 0.36 of the
        // requested size, for example 200x200 becomes 72x72.
        return blurBitmap(output)
    }

    fun blurBitmap(
        bitmap: Bitmap,
        radius: Int = 24,
        downscale: Float = 0.36f,
        isSourceRecycle: Boolean = true,
        canvas: Canvas = Canvas(),
        src: Rect = Rect(),
        dst: Rect = Rect()
    ): Bitmap {
        // Shrinking first means the toolkit blurs fewer pixels, and the radius applies at the
        // reduced size.
        val downscaleBitmap = downscaleBitmap(bitmap, downscale, canvas, src, dst, isSourceRecycle)
        return Toolkit.blur(downscaleBitmap, radius)
    }

    fun blurRect(
        width: Int,
        height: Int,
        radius: Float,
        color: Int,
        downScale: Float,
    ): Bitmap {
        val output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val p = Paint()
        p.color = color
        p.maskFilter =
            BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
        val rectF = RectF(0f, 0f, output.width.toFloat(), output.height.toFloat())
        canvas.drawRect(rectF, p)
        // The float radius is truncated, for example 12.8 becomes 12, and it must fall within the
        // toolkit's 1 to 25 range.
        return blurBitmap(output, radius.toInt(), downScale)
    }

    /**
     * 如果原图过大，则将其压缩至maxSizeKb KB
     * @param bitmap 原图
     * @return 压缩后的原图bytes
     */
    fun compressBitmap(bitmap: Bitmap, maxSizeKb: Int): ByteArray {
        // An encoding failure yields an empty array rather than null.
        var bytes = bitmapToByteArray(bitmap) ?: return ByteArray(0)
        // Integer division, so 1.9 KB counts as 1 and only a clear overshoot triggers shrinking.
        val kb = bytes.size / 1024
        if (kb > maxSizeKb) {
            // The byte size roughly follows the area, so each side is divided by the square root.
            // For example, 800 KB with a limit of 200 gives a ratio of 2, and 2000x1000 becomes
            // 1000x500. The step recurses until the result fits, and each round recycles the
            // bitmap it shrinks, including the caller's bitmap on the first round.
            val scale = kb.toDouble() / maxSizeKb
            val scaleRatio = sqrt(scale)
            val newWidth = (bitmap.width / scaleRatio).toInt()
            val newHeight = (bitmap.height / scaleRatio).toInt()
            bytes = compressBitmap(zoomBitmap(bitmap, newWidth, newHeight), maxSizeKb)
        }
        return bytes
    }

    /**
     * drawable转bitmap
     * @param context 上下文，用于获取资源
     * @param res  如：R.drawable.icon
     * @return 转换后的bitmap，如果转换失败则为null
     */
    fun drawableResToBitmap(context: Context, res: Int): Bitmap? {
        // ResourcesCompat.getDrawable can return null, in which case no bitmap is created.
        val drawable = ResourcesCompat.getDrawable(context.resources, res, context.theme)
        return drawable?.toBitmap()
    }

    fun getRotateBitmap(bitmap: Bitmap?, rotate: String): Bitmap? {
        if (bitmap == null) {
            return null
        }
        // A non-numeric string throws NumberFormatException; "90" swaps width and height in the
        // result. The input bitmap is not recycled here.
        val degrees = rotate.toFloat()
        val matrix = Matrix()
        matrix.postRotate(degrees)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
    }

    /**
     * 缩放图片
     * @param bitmap 需要处理的图片
     * @param newWidth 新图片的宽度
     * @param newHeight 新图片的高度
     */
    private fun zoomBitmap(bitmap: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        // 创建一个Matrix对象，用于存储图片缩放的参数
        val matrix = Matrix()
        // 计算缩放比例
        val scaleWidth = newWidth.toFloat() / bitmap.width
        // Each axis is scaled on its own, so sizes that do not match the source ratio change the
        // aspect ratio; filtering is on for smoother scaling.
        val scaleHeight = newHeight.toFloat() / bitmap.height
        // 设置图片缩放比例
        matrix.postScale(scaleWidth, scaleHeight)
        // 创建一个新的图片对象，用于存储处理后的图片
        val newBitmap =
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        // 释放内存
        bitmap.recycle()
        // The source was recycled just above, so only the returned bitmap is valid.
        return newBitmap
    }
}
