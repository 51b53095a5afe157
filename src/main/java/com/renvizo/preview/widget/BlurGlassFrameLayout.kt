/*
 * A FrameLayout that draws, beneath its children, a rounded glass panel: a blurred snapshot of the
 * activity content behind it, a tint layer in the configured color, and an optional offset shadow.
 * onSizeChanged stores the bounds in rect and path and clears both bitmap caches. onDraw then
 * paints the shadow, the blurred snapshot and the tint layer in that order. The snapshot is built
 * lazily: the first draw posts generateBlurBackground and shows a dark fill until the posted task
 * stores blurBitmap and invalidates. Corner radius and shadow offsets are kept in dp and
 * multiplied by density when drawn, and every setter returns this so calls can be chained.
 */
package com.renvizo.preview.widget

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import com.renvizo.preview.R
import com.renvizo.preview.utils.BlurUtils
import com.sensetime.community.image.FastBlur

/**
 * 高斯模糊毛玻璃效果 FrameLayout
 * 特性：
 * 1. 可配置背景颜色，默认为半透明黑色
 * 2. UI 层可将控件背后的控件进行高斯模糊
 * 3. 可配置圆角角度，默认 16dp
 * 4. 如果有阴影，合理控制阴影效果
 *
 * 性能优化：
 * - 使用缓存的模糊位图，避免重复计算
 */
class BlurGlassFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Radius and offset defaults are dp values, scaled by density at draw time. The quality
     * default is the fraction of the view size used for offscreen bitmaps.
     */
    companion object {
        private const val TAG = "BlurGlassFrameLayout"
        private const val DEFAULT_CORNER_RADIUS = 16f
        private const val DEFAULT_BLUR_RADIUS = 25f
        private const val DEFAULT_BLUR_QUALITY = 0.3f
        private const val DEFAULT_BACKGROUND_COLOR = 0xCC000000.toInt() // 半透明黑色
        private const val DEFAULT_SHADOW_OFFSET_X = 0f
        private const val DEFAULT_SHADOW_OFFSET_Y = 8f

    }

    /**
     * Kept within 0.01..1 by the constructor and setBlurQuality. For example, 0.3 on a 400x200
     * view gives 120x60 working bitmaps, which are later scaled back to 400x200.
     */
    private var blurQuality: Float = DEFAULT_BLUR_QUALITY

    /**
     * Stored in dp and multiplied by density in updatePath, the outline provider and the tint
     * layer.
     */
    private var cornerRadius: Float = DEFAULT_CORNER_RADIUS

    /**
     * Before blurring it is truncated to Int and clamped to 1..25, so a value of 0.5 ends up as 1.
     */
    private var blurRadius: Float = DEFAULT_BLUR_RADIUS

    /**
     * Stored in dp. onDraw draws the shadow only when this offset or shadowOffsetY is nonzero.
     */
    private var shadowOffsetX: Float = 0f

    private var shadowOffsetY: Float = DEFAULT_SHADOW_OFFSET_Y


    /**
     * Chooses between the cached blurred tint bitmap and a flat fill of blurBackgroundColor in
     * drawBackgroundColor.
     */
    private var enableBlurBackgroundColor: Boolean = true


    // 使用 Path 来支持圆角裁剪
    private val path = Path()
    /**
     * Mirrors the view bounds set in onSizeChanged. Until a nonzero size arrives, path stays
     * empty, so every clip to it draws nothing.
     */
    private val rect = RectF()

    // 模糊相关的画笔和效果
    private val blurPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = Color.BLACK
    }

    // MaskFilter 模糊效果
    private var blurMaskFilter: BlurMaskFilter? = null
    private val blurMaskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }
    /**
     * The -1 start value makes the first comparison in the mask-filter path always create a
     * filter.
     */
    private var currentBlurRadius: Float = -1f // 标记当前使用的模糊半径

    // 配置属性
    @ColorInt
    private var blurBackgroundColor: Int = DEFAULT_BACKGROUND_COLOR

    // 模糊背景图片
    private var blurBitmap: Bitmap? = null

    // 模糊状态
    private var isBlurEnabled: Boolean = true

    // 模糊化背景颜色的缓存Bitmap
    private var blurredColorBitmap: Bitmap? = null
    /**
     * Holds width, height, color, blur radius and quality joined by underscores. Any difference
     * from the current key forces the tint bitmap to be rebuilt.
     */
    private var cachedColorBitmapKey: String? = null // 用于标记缓存的参数组合

    init {
        // A ViewGroup skips onDraw unless this is cleared, and every glass layer is drawn in
        // onDraw.
        setWillNotDraw(false)
        // Clips the view to the rounded outline supplied by the provider set below.
        setClipToOutline(true)

        // 读取自定义属性
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.BlurGlassFrameLayout)
            blurBackgroundColor = typedArray.getColor(
                R.styleable.BlurGlassFrameLayout_blurGlassBackgroundColor,
                DEFAULT_BACKGROUND_COLOR
            )
            // Dimension attributes come back in px and are divided by density to store dp, because
            // the draw code multiplies by density again; the dp defaults are given in px to match.
            blurRadius = typedArray.getDimension(
                R.styleable.BlurGlassFrameLayout_blurGlassBlurRadius,
                DEFAULT_BLUR_RADIUS * resources.displayMetrics.density
            ) / resources.displayMetrics.density // 转换为 dp
            // Clamped to the same range that setBlurQuality enforces.
            blurQuality = typedArray.getFloat(
                R.styleable.BlurGlassFrameLayout_blurGlassBlurQuality,
                DEFAULT_BLUR_QUALITY
            ).coerceIn(0.01f, 1f)
            cornerRadius = typedArray.getDimension(
                R.styleable.BlurGlassFrameLayout_blurGlassCornerRadius,
                DEFAULT_CORNER_RADIUS * resources.displayMetrics.density
            ) / resources.displayMetrics.density // 转换为 dp
            shadowOffsetX = typedArray.getDimension(
                R.styleable.BlurGlassFrameLayout_blurGlassShadowOffsetX,
                DEFAULT_SHADOW_OFFSET_X
            ) / resources.displayMetrics.density // 转换为 dp
            shadowOffsetY = typedArray.getDimension(
                R.styleable.BlurGlassFrameLayout_blurGlassShadowOffsetY,
                DEFAULT_SHADOW_OFFSET_Y * resources.displayMetrics.density
            ) / resources.displayMetrics.density // 转换为 dp

            // The TypedArray must be recycled once every attribute has been read.
            typedArray.recycle()
        }

        // 设置圆角裁剪
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // While the view has no size the outline is left unset.
                if (view.width > 0 && view.height > 0) {
                    val radius = cornerRadius * resources.displayMetrics.density
                    outline.setRoundRect(
                        0,
                        0,
                        view.width,
                        view.height,
                        radius
                    )
                }
            }
        }

    }

    /**
     * Draws nothing while generateBlurBackground captures the content view, so the snapshot holds
     * only what lies behind this layout.
     */
    override fun draw(canvas: Canvas) {
        if (!isCapturingBackground) {
            super.draw(canvas)
        }
    }

    /**
     * Children are drawn after onDraw returns, so shadow, blur and tint all sit beneath them.
     */
    override fun onDraw(canvas: Canvas) {
        // 如果有阴影，先绘制阴影（在裁剪之前，让阴影超出圆角范围）
        if (shadowOffsetX != 0f || shadowOffsetY != 0f) {
            drawShadow(canvas)
        }

        // 绘制毛玻璃背景（需要在圆角裁剪区域内）
        if (isBlurEnabled) {
            drawBlurBackground(canvas)
        }

        // 绘制背景颜色
        drawBackgroundColor(canvas)

        super.onDraw(canvas)
    }

    /**
     * Must run after rect is set. onSizeChanged and setCornerRadius both call it, and the radius
     * is converted from dp to px here.
     */
    private fun updatePath() {
        path.reset()
        val radius = cornerRadius * resources.displayMetrics.density
        path.addRoundRect(rect, radius, radius, Path.Direction.CW)
        path.close()
    }

    private fun drawShadow(canvas: Canvas) {
        // 绘制阴影效果 - 在圆角路径外绘制
        val scaledShadowX = shadowOffsetX * resources.displayMetrics.density
        val scaledShadowY = shadowOffsetY * resources.displayMetrics.density

        // 当偏移量为0时，不需要绘制阴影
        if (scaledShadowX == 0f && scaledShadowY == 0f) {
            return
        }

        // Works on a copy so the shared path, which is later used for clipping, is not shifted.
        val shadowPath = Path(path)
        shadowPath.offset(scaledShadowX, scaledShadowY)

        // Fixed black at alpha 100; the shadow color is not configurable.
        shadowPaint.color = Color.argb(100, 0, 0, 0)
        shadowPaint.style = Paint.Style.FILL
        canvas.save()
        canvas.drawPath(shadowPath, shadowPaint)
        canvas.restore()
    }

    /**
     * 获取当前背景颜色
     *
     * @return 背景颜色值
     */
    @ColorInt
    fun getBackgroundColor(): Int {
        return blurBackgroundColor
    }

    /**
     * 处理控件大小变化
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 重置模糊缓存
        blurBitmap?.recycle()
        blurBitmap = null

        // A zero-size change keeps the previous rect and path. The blur bitmap is still dropped
        // above.
        if (w > 0 && h > 0) {
            rect.set(0f, 0f, w.toFloat(), h.toFloat())
            updatePath()
            invalidateBlur()
            // 尺寸变化时，清除模糊化背景颜色的缓存
            blurredColorBitmap?.recycle()
            blurredColorBitmap = null
            cachedColorBitmapKey = null
        }
    }

    /**
     * 绘制模糊背景
     */
    private fun drawBlurBackground(canvas: Canvas) {
        // Captured at draw time and stored in lastBlurTime once the posted generation succeeds.
        val currentTime = System.currentTimeMillis()

        // 检查是否需要更新模糊缓存
        if (blurBitmap == null) {
            // Generation is deferred with post. It draws the whole content view but this layout,
            // which draw skips while capturing. Until the task has run, isGeneratingBlur keeps
            // later draws from posting a second task.
            if (width > 0 && height > 0 && !isGeneratingBlur) {
                isGeneratingBlur = true
                post {
                    try {
                        val newBlurBitmap = generateBlurBackground()
                        if (newBlurBitmap != null) {
                            blurBitmap = newBlurBitmap
                            lastBlurTime = currentTime
                            // Triggers a redraw that takes the cached branch below.
                            invalidate()
                        }
                    } finally {
                        // The flag is cleared even when no bitmap results. A later draw with
                        // blurBitmap still null then posts a new attempt.
                        isGeneratingBlur = false
                    }
                }
            }
        }

        // 绘制已缓存的模糊位图
        if (blurBitmap != null) {
            drawCachedBlur(canvas)
        } else {
            // 如果没有缓存的模糊背景，使用半透明黑色作为降级方案
            canvas.save()
            canvas.clipPath(path)
            blurPaint.color = Color.argb(200, 0, 0, 0)
            blurPaint.style = Paint.Style.FILL
            canvas.drawPath(path, blurPaint)
            canvas.restore()
        }
    }

    /**
     * 生成模糊背景
     */
    private fun generateBlurBackground(): Bitmap? {
        // 获取 Activity
        val activity = when (context) {
            is Activity -> context as Activity
            is ContextWrapper -> {
                val baseContext = (context as ContextWrapper).baseContext
                if (baseContext is Activity) baseContext else null
            }
            else -> null
        } ?: return null

        val window = activity.window ?: return null
        val decorView = window.decorView ?: return null

        // 获取内容视图
        val contentView =
            decorView.findViewById<ViewGroup>(android.R.id.content) ?: return null

        // 获取当前控件在屏幕上的位置
        val viewLocationOnScreen = IntArray(2)
        this.getLocationOnScreen(viewLocationOnScreen)

        // 获取内容视图在屏幕上的位置
        val contentViewLocationOnScreen = IntArray(2)
        contentView.getLocationOnScreen(contentViewLocationOnScreen)

        // 计算相对位置
        val relativeX = viewLocationOnScreen[0] - contentViewLocationOnScreen[0]
        val relativeY = viewLocationOnScreen[1] - contentViewLocationOnScreen[1]

        // 获取当前控件的尺寸
        val viewWidth = width
        val viewHeight = height

        if (viewWidth <= 0 || viewHeight <= 0) return null

        // 根据质量计算实际位图尺寸
        val bitmapWidth = (viewWidth * blurQuality).toInt().coerceAtLeast(1)
        val bitmapHeight = (viewHeight * blurQuality).toInt().coerceAtLeast(1)

        return try {
            // 1. 创建临时位图来捕获背景
            val tempBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
            val tempCanvas = Canvas(tempBitmap)

            // 先填充背景色
            val bgColor = activity.window?.decorView?.background?.let {
                if (it is ColorDrawable) it.color else Color.WHITE
            } ?: Color.WHITE
            tempCanvas.drawColor(bgColor)

            // 计算绘制时的缩放
            val scaleX = blurQuality
            val scaleY = blurQuality

            // 3. 保存 Canvas 状态
            val saveCount = tempCanvas.save()

            // 4. 应用缩放变换
            tempCanvas.scale(scaleX, scaleY)

            // 5. 平移画布，将内容视图的绝对坐标系转换为相对于当前控件的坐标系
            // contentView 的绘制位置正好是它实际显示的位置
            tempCanvas.translate(-relativeX.toFloat(), -relativeY.toFloat())

            // 6. 设置裁剪区域（只绘制当前控件覆盖的区域）
            // 裁剪区域应该在内容视图的坐标系中
            val clipX = relativeX.coerceAtLeast(0)
            val clipY = relativeY.coerceAtLeast(0)
            val clipRight = (relativeX + viewWidth).coerceAtMost(contentView.width)
            val clipBottom = (relativeY + viewHeight).coerceAtMost(contentView.height)

            if (clipRight > clipX && clipBottom > clipY) {
                tempCanvas.clipRect(clipX, clipY, clipRight, clipBottom)

                Log.d(
                    TAG,
                    "generateBlurBackground: clipX=$clipX, clipY=$clipY, clipRight=$clipRight, clipBottom=$clipBottom"
                )
                Log.d(
                    TAG,
                    "generateBlurBackground: contentView size=${contentView.width}x${contentView.height}, view size=${viewWidth}x${viewHeight}, location=${relativeX},${relativeY}"
                )

                // 7. 绘制 contentView
                isCapturingBackground = true
                try {
                    contentView.draw(tempCanvas)
                } finally {
                    isCapturingBackground = false
                }
            } else {
                Log.e(
                    TAG,
                    "generateBlurBackground: Invalid clip region: clipX=$clipX, clipY=$clipY, clipRight=$clipRight, clipBottom=$clipBottom"
                )
                tempCanvas.restoreToCount(saveCount)
                return null
            }

            // 8. 恢复 Canvas 状态
            tempCanvas.restoreToCount(saveCount)

            // 检查 Bitmap 内容
            val centerPixel =
                tempBitmap.getPixel(bitmapWidth / 2, bitmapHeight / 2)
            val alpha = Color.alpha(centerPixel)
            val red = Color.red(centerPixel)
            val green = Color.green(centerPixel)
            val blue = Color.blue(centerPixel)
            Log.d(
                TAG,
                "generateBlurBackground: Bitmap sample pixel (center): ARGB($alpha, $red, $green, $blue)"
            )

            // 如果 Bitmap 完全是透明的或者只有背景色，可能没有捕获到内容
            if (alpha == 0 || (red == 255 && green == 255 && blue == 255 && alpha == 255)) {
                Log.w(
                    TAG,
                    "generateBlurBackground: Bitmap may be empty (only background color)"
                )
            }

            // 9. 应用高斯模糊
            // FastBlur 的 scale 值范围是 1-25，不需要根据 density 调整
            val clampedBlurRadius = blurRadius.toInt().coerceIn(1, 25)
            Log.d(
                TAG,
                "开始模糊屏幕内容: width=$viewWidth, height=$viewHeight, blurRadius=$clampedBlurRadius"
            )
            val fastBlurBitmap = FastBlur.blur(tempBitmap, clampedBlurRadius, true)
            // When FastBlur returns null, the unblurred capture is used instead.
            var finalBitmap = fastBlurBitmap ?: tempBitmap

            // 10. 如果按降低的质量采样，缩放回控件尺寸
            if (blurQuality != 1f) {
                val scaledWidth = viewWidth
                val scaledHeight = viewHeight

                val scaledBitmap =
                    Bitmap.createScaledBitmap(finalBitmap, scaledWidth, scaledHeight, true)

                // 回收临时位图
                if (fastBlurBitmap != null && fastBlurBitmap != tempBitmap && !fastBlurBitmap.isRecycled) {
                    fastBlurBitmap.recycle()
                } else if (fastBlurBitmap == null && finalBitmap != tempBitmap && !tempBitmap.isRecycled) {
                    tempBitmap.recycle()
                }

                finalBitmap = scaledBitmap
            }

            finalBitmap
        } catch (e: Exception) {
            Log.e(TAG, "Failed to generate blur background", e)
            null
        }
    }

    /**
     * 绘制缓存的模糊位图
     */
    private fun drawCachedBlur(canvas: Canvas) {
        // The bitmap matches the view size, so it is drawn at the origin and clipped to the
        // rounded path.
        blurBitmap?.let { bitmap ->
            canvas.save()
            canvas.clipPath(path)
            canvas.drawBitmap(bitmap, 0f, 0f, blurPaint)
            canvas.restore()
        }
    }

    /**
     * 绘制背景颜色
     *
     * 在毛玻璃背景之上绘制，整个背景使用模糊化后的颜色
     */
    private fun drawBackgroundColor(canvas: Canvas) {
        // 背景也需要在圆角裁剪区域内绘制
        canvas.save()
        // Both branches draw inside this clip, so neither the tint bitmap nor the flat fill
        // escapes the corners.
        canvas.clipPath(path)

        // 方案：直接绘制模糊化后的颜色背景
        if (enableBlurBackgroundColor) {
            drawBlurredBackgroundColorWithFastBlur(canvas)
        } else {
            // 如果不启用模糊化颜色，直接绘制纯色
            blurPaint.color = blurBackgroundColor
            blurPaint.style = Paint.Style.FILL
            canvas.drawPath(path, blurPaint)
        }
        canvas.restore()
    }

    /**
     * 使用 FastBlur 对背景颜色进行模糊
     */
    private fun drawBlurredBackgroundColorWithFastBlur(canvas: Canvas) {
        // 使用缓存的Bitmap，避免每次都重新计算
        val width = width
        val height = height
        if (width <= 0 || height <= 0) return

        // 生成缓存key（包含影响模糊效果的参数）
        val currentCacheKey =
            "${width}_${height}_${blurBackgroundColor}_${blurRadius}_${blurQuality}"

        // 检查缓存是否有效
        val cachedBitmap = blurredColorBitmap
        // The isRecycled check is needed because invalidateBlur and onSizeChanged recycle this
        // bitmap directly.
        if (cachedBitmap != null && !cachedBitmap.isRecycled && cachedColorBitmapKey == currentCacheKey) {
            // 使用缓存的Bitmap
            canvas.drawBitmap(cachedBitmap, 0f, 0f, blurPaint)
            return
        }

        // 如果缓存无效，回收旧缓存并重新计算
        blurredColorBitmap?.recycle()
        blurredColorBitmap = null
        cachedColorBitmapKey = null

        try {
            // 直接使用当前尺寸和质量参数计算位图大小
            val bitmapWidth = (width * blurQuality).toInt().coerceAtLeast(1)
            val bitmapHeight = (height * blurQuality).toInt().coerceAtLeast(1)

            // 创建临时Bitmap用于绘制背景颜色
            val tempBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
            val tempCanvas = Canvas(tempBitmap)

            // 在临时Canvas上绘制带圆角的背景颜色
            val tempPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color = blurBackgroundColor
                style = Paint.Style.FILL
            }

            // 绘制圆角矩形
            val tempPath = Path()
            val actualRect = RectF(0f, 0f, width / blurQuality, height / blurQuality)
            
            // 圆角半径按采样质量换算
            val scaledRadius = cornerRadius * resources.displayMetrics.density / blurQuality
            tempPath.addRoundRect(actualRect, scaledRadius, scaledRadius, Path.Direction.CW)
            tempPath.close()

            // The whole bitmap is filled first, then the rounded path is painted over it in the
            // same color.
            tempCanvas.drawColor(blurBackgroundColor) // 先填充整个Bitmap为背景色
            tempCanvas.drawPath(tempPath, tempPaint) // 再绘制圆角矩形

            // FastBlur 的 scale 值范围是 1-25，不需要根据 density 调整
            val clampedBlurRadius = blurRadius.toInt().coerceIn(1, 25)
            Log.d(
                TAG,
                "开始模糊背景颜色: width=$width, height=$height, blurRadius=$clampedBlurRadius, color=${
                    Integer.toHexString(
                        blurBackgroundColor
                    )
                }"
            )

            // May return null, which is handled below by falling back to the unblurred tint.
            val blurredBitmap =
                BlurUtils.blurSolidColor(tempBitmap, clampedBlurRadius.toFloat(), context)

            val blurredBitmapWidth = blurredBitmap?.width
            val blurredBitmapHeight = blurredBitmap?.height
            Log.d(
                TAG,
                "模糊完成: blurredBitmap=${blurredBitmap != null}, width=$blurredBitmapWidth, height=$blurredBitmapHeight"
            )

            // 如果模糊失败（返回 null），使用原始 Bitmap
            val finalBitmap = blurredBitmap ?: tempBitmap

            // When quality is below 1, the bitmap is scaled up to full view size so it can be
            // cached and drawn at the origin.
            if (blurQuality != 1f) {
                // 按降低的质量采样时，缩放回控件尺寸
                val scaledWidth = width
                val scaledHeight = height

                val scaledBitmap =
                    Bitmap.createScaledBitmap(finalBitmap, scaledWidth, scaledHeight, true)

                // 回收临时位图
                if (blurredBitmap != null && blurredBitmap != tempBitmap && !blurredBitmap.isRecycled) {
                    blurredBitmap.recycle()
                } else if ((blurredBitmap == null || blurredBitmap == tempBitmap) && !tempBitmap.isRecycled) {
                    tempBitmap.recycle()
                }

                // 缓存并绘制缩放后的Bitmap
                blurredColorBitmap = scaledBitmap
                cachedColorBitmapKey = currentCacheKey
                canvas.drawBitmap(scaledBitmap, 0f, 0f, blurPaint)
            } else {
                // 不需要缩放，直接使用
                blurredColorBitmap = finalBitmap
                cachedColorBitmapKey = currentCacheKey
                canvas.drawBitmap(finalBitmap, 0f, 0f, blurPaint)
            }

        } catch (e: Exception) {
            Log.e(TAG, "Failed to draw blurred background color", e)
            // 如果失败，尝试直接绘制背景颜色
            blurPaint.color = blurBackgroundColor
            blurPaint.style = Paint.Style.FILL
            canvas.drawPath(path, blurPaint)
        }
    }

    /**
     * 使用 MaskFilter 的 BlurMaskFilter 对背景颜色进行模糊（备选方案）
     */
    private fun drawBlurredBackgroundColorWithMaskFilter(canvas: Canvas) {
        // 更新 MaskFilter（如果模糊半径变化了）
        val blurRadiusPx = blurRadius * resources.displayMetrics.density
        if (blurMaskFilter == null || currentBlurRadius != blurRadiusPx) {
            blurMaskFilter = BlurMaskFilter(blurRadiusPx, BlurMaskFilter.Blur.NORMAL)
            currentBlurRadius = blurRadiusPx
        }

        // 设置画笔属性
        val maskPaint = blurMaskPaint.apply {
            color = blurBackgroundColor
            style = Paint.Style.FILL
            maskFilter = blurMaskFilter
        }

        // 使用 LAYER_TYPE_SOFTWARE 来支持 MaskFilter
        val originalLayerType = layerType
        if (originalLayerType == LAYER_TYPE_NONE || originalLayerType == LAYER_TYPE_HARDWARE) {
            setLayerType(LAYER_TYPE_SOFTWARE, null)
        }

        // 在已经裁剪好的 Canvas 上绘制
        canvas.drawPath(path, maskPaint)

        // 恢复原始层类型
        setLayerType(originalLayerType, null)

        // 清理 MaskFilter
        maskPaint.maskFilter = null
    }

    /**
     * 处理控件附加到窗口
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Clears both caches so a fresh snapshot is built on the next draw after reattaching.
        if (isBlurEnabled) {
            invalidateBlur()
        }
    }

    /**
     * 处理控件从窗口分离
     */
    override fun onDetachedFromWindow() {
        // Frees the snapshot on detach. The tint cache stays until the next size change or
        // invalidateBlur.
        super.onDetachedFromWindow()
        // 回收模糊位图
        blurBitmap?.recycle()
        blurBitmap = null
        // 清理 MaskFilter
        blurMaskFilter = null
    }

    /**
     * 处理布局变化
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Runs only when bounds changed and a snapshot exists. Otherwise the next draw already
        // regenerates it.
        if (changed && blurBitmap != null) {
            // 布局变化，需要重新生成模糊背景
            blurBitmap?.recycle()
            blurBitmap = null
            invalidate()
        }
    }

    /**
     * 设置模糊背景颜色
     *
     * @param color 模糊背景颜色（ARGB）
     * @return 自身，支持链式调用
     */
    fun setBlurBackgroundColor(@ColorInt color: Int): BlurGlassFrameLayout {
        // Only invalidates; the tint cache key includes the color, so the next draw rebuilds the
        // tint bitmap.
        blurBackgroundColor = color
        invalidate()
        return this
    }

    /**
     * 设置模糊半径
     *
     * @param radius 模糊半径（0-25）
     * @return 自身，支持链式调用
     */
    fun setBlurRadius(@FloatRange(from = 0.0, to = 25.0) radius: Float): BlurGlassFrameLayout {
        // The stored 0..25 value is later raised to at least 1 before blurring.
        blurRadius = radius.coerceIn(0f, 25f)
        invalidateBlur()
        return this
    }

    /**
     * 设置圆角半径
     *
     * @param radius 圆角半径（dp）
     * @return 自身，支持链式调用
     */
    fun setCornerRadius(radius: Float): BlurGlassFrameLayout {
        cornerRadius = radius
        // Rebuilt immediately so the next clip and shadow use the new radius.
        updatePath()
        invalidate()
        return this
    }

    /**
     * 设置阴影X轴偏移量
     *
     * @param offsetX X轴偏移量（dp）
     * @return 自身，支持链式调用
     */
    fun setShadowOffsetX(offsetX: Float): BlurGlassFrameLayout {
        // A nonzero offset on either axis turns the shadow on in onDraw.
        shadowOffsetX = offsetX
        invalidate()
        return this
    }

    /**
     * 设置阴影Y轴偏移量
     *
     * @param offsetY Y轴偏移量（dp）
     * @return 自身，支持链式调用
     */
    fun setShadowOffsetY(offsetY: Float): BlurGlassFrameLayout {
        shadowOffsetY = offsetY
        invalidate()
        return this
    }

    /**
     * 设置模糊图片
     *
     * @param bitmap 模糊背景图片
     */
    fun setBlurBitmap(bitmap: Bitmap) {
        // The bitmap is stored as given. This view later recycles it on size change, detach,
        // layout change, invalidateBlur or when blur is disabled.
        blurBitmap = bitmap
        invalidate()
    }

    /**
     * 清除模糊图片，重新生成
     */
    private fun invalidateBlur() {
        // Drops both the snapshot and the tint cache, then redraws, so both are rebuilt on the
        // next frame.
        blurBitmap?.recycle()
        blurBitmap = null
        
        // 清除模糊化背景颜色的缓存
        blurredColorBitmap?.recycle()
        blurredColorBitmap = null
        cachedColorBitmapKey = null
        
        invalidate()
    }

    /**
     * 启用或禁用模糊效果
     *
     * @param enabled 是否启用
     * @return 自身，支持链式调用
     */
    fun setBlurEnabled(enabled: Boolean): BlurGlassFrameLayout {
        isBlurEnabled = enabled
        // While disabled, onDraw skips the blur layer; the tint layer is still drawn.
        if (!enabled) {
            blurBitmap?.recycle()
            blurBitmap = null
        }
        invalidate()
        return this
    }

    /**
     * 设置模糊化背景颜色的启用状态
     *
     */
    fun setBlurBackgroundColor(blur: Boolean): BlurGlassFrameLayout {
        // Switches drawBackgroundColor between the blurred tint bitmap and a flat fill.
        enableBlurBackgroundColor = blur
        invalidate()
        return this
    }

    /**
     * 获取模糊化背景颜色的启用状态
     *
     * @return 是否启用模糊化背景颜色
     */
    fun isBlurBackgroundColor(): Boolean {
        return enableBlurBackgroundColor
    }

    /**
     * 设置模糊质量
     *
     * @param quality 模糊质量 (0.01-1.0)
     *                - 1.0: 最高质量（原分辨率，性能最差）
     *                - 0.5: 原分辨率的50%
     *                - 0.25: 原分辨率的25%
     *                - 0.1: 低质量（原分辨率的10%，性能最好）
     * @return 自身，支持链式调用
     */
    fun setBlurQuality(@FloatRange(from = 0.01, to = 1.0) quality: Float): BlurGlassFrameLayout {
        // Both caches depend on quality through bitmap size and the cache key, so both are
        // invalidated.
        blurQuality = quality.coerceIn(0.01f, 1f)
        invalidateBlur()
        return this
    }

    // 防止重复触发模糊生成
    private var isGeneratingBlur = false

    // True while generateBlurBackground draws the content view; draw then skips this layout
    private var isCapturingBackground = false

    // 模糊更新间隔（毫秒）
    private val blurUpdateInterval: Long = 16L

    // 上次模糊更新时间
    private var lastBlurTime: Long = 0L

}
