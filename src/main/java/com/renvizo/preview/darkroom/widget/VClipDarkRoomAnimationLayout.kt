/*
 * Clips this container's children to a full-width horizontal band whose height is clipRatio times
 * the view height, so content can be revealed or hidden from the top or the bottom edge. The ratio
 * is set directly or driven by a ValueAnimator. Each animation frame stores the animated value in
 * clipRatio and calls invalidate(), and dispatchDraw then rebuilds the clip path from clipRatio
 * and animationDirection. Starting a new animation first cancels the running one through
 * stopAnimation, then swaps in the new direction and listener.
 */
package com.renvizo.preview.darkroom.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

/**
 * 裁剪动画布局
 *
 * 动画过程：
 * 1. 将布局划分为两个区域：顶部（下拉方向）和底部（上拉方向）
 * 2. 支持的裁剪比例从0到100%
 */
class VClipDarkRoomAnimationLayout : FrameLayout {

    private val clipPath = Path()

    /**
     * Read on every draw, so changing it mid-animation changes which band is visible on the next
     * frame.
     */
    private var animationDirection: AnimationDirection = AnimationDirection.TOP_TO_BOTTOM

    // 当前裁剪比例
    private var clipRatio = 0f

    fun getClipRatio(): Float {
        return clipRatio
    }

    // 设置裁剪比例，限制在 0 到 1 之间
    fun setClipRatio(ratio: Float) {
        // Out-of-range input is clamped, so 1.4 becomes 1 and -0.2 becomes 0. This does not stop a
        // running animator, whose next frame overwrites the value.
        clipRatio = ratio.coerceIn(0f, 1f)
        invalidate()
    }

    // 获得裁剪高度
    fun getClipHeight(): Float {
        // Returns 0 before layout, when height is still 0.
        return clipRatio * height
    }

    /**
     * During a reverse animation this is clipRatio, which is 1 minus the progress passed to
     * onAnimationUpdate.
     */
    fun getAnimationProgress(): Float {
        return clipRatio
    }

    // 动画监听器
    interface AnimationListener {
        fun onAnimationStart()
        fun onAnimationUpdate(progress: Float)
        fun onAnimationEnd()
    }

    /**
     * The animator callbacks read this field when they fire rather than capturing a listener, so
     * they reach whichever listener is stored at that moment.
     */
    private var animationListener: AnimationListener? = null

    // 当前动画
    private var currentAnimator: ValueAnimator? = null
    /**
     * Set to true before start() and cleared either in onAnimationEnd or by stopAnimation.
     */
    private var isAnimating = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    public override fun dispatchDraw(canvas: Canvas) {
        // The save/restore pair confines the clip to this view's children, so later drawing on the
        // same canvas is not clipped.
        canvas.save()

        // 根据动画方向设置裁剪区域
        clipPath.reset()
        val width = width.toFloat()
        val height = height.toFloat()
        // With height 1000 and clipRatio 0.3, clipHeight is 300, and the branches below keep these
        // y ranges: 0–300, 700–1000, 300–1000 and 0–700.
        val clipHeight = getClipHeight()

        when (animationDirection) {
            AnimationDirection.TOP_TO_BOTTOM -> {
                // 从上到下：显示顶部区域
                clipPath.addRect(0f, 0f, width, clipHeight, Path.Direction.CW)
            }
            AnimationDirection.BOTTOM_TO_TOP -> {
                // 从下到上：显示底部区域
                clipPath.addRect(0f, height - clipHeight, width, height, Path.Direction.CW)
            }
            AnimationDirection.TOP_TO_BOTTOM_REVERSE -> {
                // 从上到下：显示底部区域
                clipPath.addRect(0f, clipHeight, width, height, Path.Direction.CW)
            }
            AnimationDirection.BOTTOM_TO_TOP_REVERSE -> {
                // 从下到上：显示顶部区域
                clipPath.addRect(0f, 0f, width, height - clipHeight, Path.Direction.CW)
            }
        }

        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
        canvas.restore()
    }

    /**
     * The clip rectangle is derived from the current height on every draw, so a redraw is all a
     * resize needs. When no animation is running, the next draw picks up the new size.
     */
    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // 重新计算裁剪区域
        if (isAnimating) {
            invalidate()
        }
    }

    /**
     * 重置裁剪
     */
    fun resetClip() {
        // Leaves any running animator alone, so its next update restores a nonzero ratio.
        clipRatio = 0f
        invalidate()
    }

    /**
     * @param duration 动画持续时间（毫秒）
     * @param direction 裁剪方向
     * @param interpolator 插值器
     * @param listener 动画监听器
     */
    fun startClipAnimation(
        duration: Long = 2000,
        direction: AnimationDirection = AnimationDirection.TOP_TO_BOTTOM,
        interpolator: AnimationInterpolator = AnimationInterpolator.LINEAR,
        listener: AnimationListener? = null
    ) {
        // cancel() inside stopAnimation runs the old animator's end callback while
        // animationListener still holds the old listener, because the new listener is assigned
        // only after this call.
        if (isAnimating) {
            stopAnimation()
        }

        // 设置动画方向和监听器
        animationDirection = direction
        animationListener = listener
        isAnimating = true

        // 创建动画
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            // Interpolators reshape only timing. The value still runs from 0 to 1 over the given
            // milliseconds.
            this.duration = duration

            // 设置插值器
            this.interpolator = when (interpolator) {
                AnimationInterpolator.LINEAR -> LinearInterpolator()
                AnimationInterpolator.ACCELERATE -> AccelerateInterpolator()
                AnimationInterpolator.DECELERATE -> DecelerateInterpolator()
                AnimationInterpolator.ACCELERATE_DECELERATE -> AccelerateDecelerateInterpolator()
            }

            addUpdateListener { animation ->
                val ratio = animation.animatedValue as Float
                // The value is written straight into the field without setClipRatio, because the
                // animator already stays within 0 to 1.
                clipRatio = ratio

                // 通知监听器
                animationListener?.onAnimationUpdate(ratio)
                invalidate()
            }

            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: android.animation.Animator) {
                    animationListener?.onAnimationStart()
                }

                // ValueAnimator also calls onAnimationEnd after cancel(), so this runs on stops as
                // well as on natural completion.
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    isAnimating = false
                    animationListener?.onAnimationEnd()
                }
            })
        }

        currentAnimator = animator
        animator.start()
    }

    /**
     * @param duration 动画持续时间（毫秒）
     */
    fun startReverseClipAnimation(
        duration: Long = 2000,
        direction: AnimationDirection = AnimationDirection.BOTTOM_TO_TOP,
        interpolator: AnimationInterpolator = AnimationInterpolator.LINEAR,
        listener: AnimationListener? = null
    ) {
        if (isAnimating) {
            stopAnimation()
        }

        // 设置动画方向和监听器
        animationDirection = direction
        animationListener = listener
        isAnimating = true

        // 创建动画（从1到0）
        val animator = ValueAnimator.ofFloat(1f, 0f).apply {
            // The animator runs from 1 to 0, so the band shrinks from full height to nothing.
            this.duration = duration

            // 设置插值器
            this.interpolator = when (interpolator) {
                AnimationInterpolator.LINEAR -> LinearInterpolator()
                AnimationInterpolator.ACCELERATE -> AccelerateInterpolator()
                AnimationInterpolator.DECELERATE -> DecelerateInterpolator()
                AnimationInterpolator.ACCELERATE_DECELERATE -> AccelerateDecelerateInterpolator()
            }

            addUpdateListener { animation ->
                val ratio = animation.animatedValue as Float
                clipRatio = ratio

                // 通知监听器
                animationListener?.onAnimationUpdate(1f - ratio)
                invalidate()
            }

            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: android.animation.Animator) {
                    animationListener?.onAnimationStart()
                }

                override fun onAnimationEnd(animation: android.animation.Animator) {
                    isAnimating = false
                    animationListener?.onAnimationEnd()
                }
            })
        }

        currentAnimator = animator
        animator.start()
    }

    /**
     * 停止动画
     */
    fun stopAnimation() {
        // Cancelling keeps clipRatio at its last animated value, so the view stays partly clipped.
        currentAnimator?.cancel()
        currentAnimator = null
        isAnimating = false
        // 保持当前状态，不重置为0
    }

    /**
     * 检查动画是否正在运行
     */
    fun isAnimationRunning(): Boolean = isAnimating

    /**
     * 裁剪方向枚举
     */
    enum class AnimationDirection {
        TOP_TO_BOTTOM,      // 从上到下：显示顶部区域（下拉方向）
        BOTTOM_TO_TOP,      // 从下到上：显示底部区域（上拉方向）
        /**
         * Shows the part below the band that TOP_TO_BOTTOM would show, so it is hidden from the
         * top down as the ratio grows.
         */
        TOP_TO_BOTTOM_REVERSE, // 从上到下反向：显示底部区域
        /**
         * Shows everything above the bottom band, so the view is hidden from the bottom up as the
         * ratio grows.
         */
        BOTTOM_TO_TOP_REVERSE
    }

    /**
     * 动画插值器枚举
     */
    enum class AnimationInterpolator {
        LINEAR,             // 线性插值
        ACCELERATE,         // 加速插值
        DECELERATE,         // 减速插值
        ACCELERATE_DECELERATE // 加速减速插值
    }
}
