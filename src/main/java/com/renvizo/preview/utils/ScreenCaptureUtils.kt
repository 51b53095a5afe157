/*
 * Produces a bitmap snapshot of an Activity's root view and returns a bitmap in place of throwing
 * for ordinary exceptions. captureScreen checks the Activity's state, then tries a downscaled
 * RGB_565 capture limited to 800 pixels. Any exception there moves it to a full-size capture
 * capped at 4096 per side, which can force measure and layout. If that also fails, it falls
 * through to a white placeholder sized from the screen.
 */
package com.renvizo.preview.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.view.View
import android.view.WindowManager
import androidx.core.graphics.createBitmap
import com.blankj.utilcode.util.Utils
import logging.logD
import logging.logE
import logging.logW

/**
 * 屏幕截图工具类
 * 提供Activity截图功能，包含主方案和备用方案
 */
object ScreenCaptureUtils {

    private const val TAG = "ScreenCaptureUtils"

    /**
     * 截取Activity屏幕
     * @param activity 要截图的Activity
     * @return Bitmap 截图结果，失败时返回白色位图
     */
    fun captureScreen(activity: Activity): Bitmap {
        // Exceptions from the primary path, including an invalid size, are caught here so the
        // fallback runs, and fallback exceptions are caught in turn so the caller gets the white
        // bitmap.
        return try {
            // 检查Activity状态
            if (activity.isFinishing || activity.isDestroyed) {
                // A finishing or destroyed Activity gets the placeholder directly, without trying
                // either capture path.
                logW(TAG, "Activity 已销毁，返回默认位图", null)
                return createDefaultBitmap()
            }

            // 主方案：使用decorView.draw
            captureScreenModern(activity)

        } catch (e: Exception) {
            logE(TAG, "截图失败，使用备用方案", e)
            try {
                // 备用方案：直接绘制到Canvas
                captureScreenFallback(activity)
            } catch (fallbackException: Exception) {
                logE(TAG, "备用方案也失败，返回默认位图", fallbackException)
                createDefaultBitmap()
            }
        }
    }

    /**
     * 现代截图方案（使用decorView）
     */
    private fun captureScreenModern(activity: Activity): Bitmap {
        val decorView = activity.window?.decorView
            ?: throw IllegalStateException("无法获取根视图")

        val rootView = decorView.rootView
            ?: throw IllegalStateException("无法获取根视图")

        // Width and height come from the last layout pass, so a view not yet laid out reports 0
        // and this path throws.
        var width = rootView.width
        var height = rootView.height

        logD(TAG, "Modern capture - 视图尺寸: ${width}x${height}", null)

        // 检查尺寸有效性
        if (width <= 0 || height <= 0) {
            throw IllegalStateException("视图尺寸无效: ${width}x${height}")
        }

        val maxWidth = 800f
        // The 800 limit applies to both sides and the scale never exceeds 1, so small views are
        // not enlarged; a 1080x2400 view gives min(0.74, 0.33, 1) = 0.33 and a bitmap of about
        // 360x800.
        val scale = minOf(maxWidth / width, maxWidth / height, 1.0f)

        val targetWidth = (width * scale).toInt()
        val targetHeight = (height * scale).toInt()

        // 创建位图
        val bitmap = createBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565)
        // RGB_565 stores no alpha and uses two bytes per pixel, so translucent areas lose their
        // transparency.
        val canvas = Canvas(bitmap)

        // 如果需要缩放，先对Canvas进行缩放
        if (scale != 1.0f) {
            // Scaling the canvas first lets the view draw at its own size into the smaller bitmap.
            canvas.scale(scale, scale)
        }

        // 使用根视图的draw方法进行截图
        rootView.draw(canvas)

        logD(TAG, "截图优化: 原始${width}x${height} -> 压缩${targetWidth}x${targetHeight}, 缩放比$scale", null)

        return bitmap
    }

    /**
     * 备用截图方案（直接绘制到Canvas）
     */
    private fun captureScreenFallback(activity: Activity): Bitmap {
        val decorView = activity.window?.decorView
            ?: throw IllegalStateException("无法获取根视图")

        val rootView = decorView.rootView
            ?: throw IllegalStateException("无法获取根视图")

        // 如果尺寸为0，强制测量
        var width = rootView.width
        var height = rootView.height

        if (width <= 0 || height <= 0) {
            try {
                // UNSPECIFIED specs let the view measure to the size it wants, and layout applies
                // that size so width and height can become nonzero; a failure here is only logged
                // and the recheck below decides.
                rootView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                rootView.layout(
                    0, 0,
                    rootView.measuredWidth,
                    rootView.measuredHeight
                )
            } catch (e: Exception) {
                logW(TAG, "强制测量布局失败", e)
            }

            width = rootView.width
            height = rootView.height
        }

        logD(TAG, "Fallback capture - 视图尺寸: ${width}x${height}", null)

        if (width <= 0 || height <= 0) {
            throw IllegalStateException("视图尺寸仍然无效: ${width}x${height}")
        }

        // 确保不超过最大尺寸
        val maxDimension = 4096
        // Each side is clamped on its own, so a 5000x3000 view becomes 4096x3000.
        val targetWidth = minOf(width, maxDimension)
        val targetHeight = minOf(height, maxDimension)

        // 创建位图
        val bitmap = createBitmap(targetWidth, targetHeight)
        val canvas = Canvas(bitmap)

        // 如果需要缩放，对Canvas进行缩放
        if (targetWidth != width || targetHeight != height) {
            // The two factors can differ, e.g. 4096/5000 = 0.8192 horizontally and 1.0 vertically,
            // which squeezes the image in one direction.
            val scaleX = targetWidth.toFloat() / width
            val scaleY = targetHeight.toFloat() / height
            try {
                @Suppress("kotlin:S6530")
                canvas.scale(scaleX, scaleY)
            } catch (e: Exception) {
                logE(TAG, "手动绘制失败", e)
                // 最后备用方案：填充颜色
                canvas.drawColor(Color.WHITE)
                // On a scale failure the bitmap is returned white without drawing the view.
                return bitmap
            }
        }

        // 手动绘制视图内容
        try {
            // A draw failure leaves a white bitmap instead of propagating to captureScreen.
            rootView.draw(canvas)
        } catch (e: Exception) {
            logE(TAG, "手动绘制失败", e)
            // 填充白色背景
            canvas.drawColor(Color.WHITE)
        }

        return bitmap
    }

    /**
     * 创建默认的白色位图（作为失败时的fallback）
     */
    private fun createDefaultBitmap(): Bitmap {
        return try {
            // 尝试创建屏幕尺寸的白色位图，无法获取时尺寸为-1
            val widthWindowManager = Utils.getApp().getSystemService("window") as WindowManager?
            val screenWidth = if (widthWindowManager == null) {
                -1
            } else {
                val point = Point()
                widthWindowManager.defaultDisplay.getRealSize(point)
                point.x
            }
            val heightWindowManager = Utils.getApp().getSystemService("window") as WindowManager?
            val screenHeight = if (heightWindowManager == null) {
                -1
            } else {
                val point = Point()
                heightWindowManager.defaultDisplay.getRealSize(point)
                point.y
            }

            // 限制默认位图尺寸
            val maxDefaultWidth = 1080
            val maxDefaultHeight = 1920

            // A 1440x3200 screen gives 1080x1920, and an unavailable window manager (-1) also
            // gives 1080x1920.
            val targetWidth = if (screenWidth > 0) minOf(screenWidth, maxDefaultWidth) else maxDefaultWidth
            val targetHeight = if (screenHeight > 0) minOf(screenHeight, maxDefaultHeight) else maxDefaultHeight

            logW(TAG, "创建默认位图: ${targetWidth}x${targetHeight}", null)

            val bitmap = createBitmap(targetWidth, targetHeight)
            Canvas(bitmap).drawColor(Color.WHITE)
            bitmap
        } catch (e: Exception) {
            // If the screen-sized bitmap cannot be made, a 100x100 white bitmap is returned
            // instead.
            logE(TAG, "创建默认位图失败，使用最小尺寸", e)
            // 创建最小尺寸的白色位图
            val defaultBitmap = createBitmap(100, 100)
            Canvas(defaultBitmap).drawColor(Color.WHITE)
            defaultBitmap
        }
    }
}
