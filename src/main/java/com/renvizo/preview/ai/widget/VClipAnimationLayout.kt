/*
 * A FrameLayout that draws its last child through a rectangular clip and animates that clip,
 * giving wipe-in and wipe-out effects, while all earlier children are drawn unclipped. clipRatio
 * (0 to 1) and animationDirection together fix the clip rectangle, which dispatchDraw rebuilds on
 * every frame. The two start methods run a ValueAnimator that writes clipRatio on each frame,
 * notifies the optional listener and invalidates the view. isAnimating and currentAnimator track
 * the running animator, so a new start or stopAnimation can cancel it first.
 */
package com.renvizo.preview.ai.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

class VClipAnimationLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "VClipAnimationLayout"
    }

    /**
     * Reused for every frame; dispatchDraw resets it before adding the new rectangle.
     */
    private val clipPath = Path()

    // 动画相关属性
    private var clipRatio: Float = 0f

    // 动画控制
    private var currentAnimator: ValueAnimator? = null
    /**
     * Set to true when an animation starts; set to false when it ends, is cancelled, or
     * stopAnimation runs.
     */
    private var isAnimating = false
    private var animationDirection: AnimationDirection = AnimationDirection.TOP_TO_BOTTOM
    private var animationListener: AnimationListener? = null

    // 动画方向枚举
    enum class AnimationDirection {
        TOP_TO_BOTTOM,    // 从上到下（正向，内容展开）
        BOTTOM_TO_TOP,
        /**
         * Each REVERSE variant clips to the complement of its plain variant. With height 800 and
         * ratio 0.25, TOP_TO_BOTTOM shows rows 0 to 200, and TOP_TO_BOTTOM_REVERSE shows rows 200
         * to 800.
         */
        TOP_TO_BOTTOM_REVERSE,
        BOTTOM_TO_TOP_REVERSE,
        LEFT_TO_RIGHT,    // 从左到右（正向，内容展开）
        RIGHT_TO_LEFT,    // 从右到左（反向，内容展开）
        LEFT_TO_RIGHT_REVERSE,
        RIGHT_TO_LEFT_REVERSE
    }

    // 插值器类型
    enum class AnimationInterpolator {
        /**
         * Each value maps to the matching Android interpolator in both start methods.
         */
        LINEAR, ACCELERATE, DECELERATE, ACCELERATE_DECELERATE
    }

    /**
     * 动画监听器
     */
    interface AnimationListener {
        fun onAnimationStart()
        fun onAnimationEnd()
        /**
         * Forward animations report clipRatio; reverse animations report 1 minus clipRatio, so
         * this value rises from 0 to 1 in both cases.
         */
        fun onAnimationUpdate(progress: Float)
    }

    /**
     * Replaces FrameLayout's drawing once there are children and a nonzero size. Children are
     * drawn in index order, so the clipped last child paints over the others.
     */
    override fun dispatchDraw(canvas: Canvas) {
        // 如果没有子View，交给父类绘制
        if (childCount == 0) {
            // With no children there is nothing to clip.
            super.dispatchDraw(canvas)
            return
        }

        val viewWidth = width.toFloat()
        val viewHeight = height.toFloat()

        // 如果视图尺寸无效，跳过裁剪绘制
        if (viewWidth <= 0 || viewHeight <= 0) {
            // A zero width or height would give an empty clip, so the normal drawing path is used.
            super.dispatchDraw(canvas)
            return
        }

        // 绘制所有子View，但只有最后一个View受裁剪影响
        if (childCount > 1) {
            // 先绘制前 N-1 个子View（不受裁剪影响）
            for (childIndex in 0 until childCount - 1) {
                val child = getChildAt(childIndex)
                if (child.visibility == View.VISIBLE) {
                    // Each child is drawn in its own coordinates, so the canvas is shifted to the
                    // child's left and top, then restored for the next child.
                    canvas.save()
                    canvas.translate(child.left.toFloat(), child.top.toFloat())
                    child.draw(canvas)
                    canvas.restore()
                }
            }
        }

        // 绘制最后一个子View（受裁剪影响）
        val lastChild = getChildAt(childCount - 1)
        if (lastChild.visibility == View.VISIBLE) {
            canvas.save()

            // Without a reset, rectangles from earlier frames would build up and the clip would
            // never shrink.
            clipPath.reset()
            // Computed from the current size on every draw, so a resize needs only a redraw. For
            // example, height 800 at ratio 0.25 gives 200.
            val clipHeight = viewHeight * clipRatio
            val clipWidth = viewWidth * clipRatio

            // 根据动画方向设置裁剪路径
            when (animationDirection) {
                AnimationDirection.TOP_TO_BOTTOM -> {
                    // 从上到下展开（正向动画）
                    clipPath.addRect(0f, 0f, viewWidth, clipHeight, Path.Direction.CW)

                    // 调试信息
                    if (clipRatio == 0f || clipRatio == 1f) {
                        Log.d(TAG, "TOP_TO_BOTTOM裁剪: clipHeight=$clipHeight, viewHeight=$viewHeight")
                    }
                }

                AnimationDirection.BOTTOM_TO_TOP -> {
                    // 从下到上展开
                    val clipTop = viewHeight - clipHeight
                    // The visible band grows up from the bottom edge; at ratio 0.25 and height
                    // 800, rows 600 to 800 show.
                    clipPath.addRect(0f, clipTop, viewWidth, viewHeight, Path.Direction.CW)

                    // 调试信息
                    if (clipRatio == 0f || clipRatio == 1f) {
                        Log.d(TAG, "BOTTOM_TO_TOP裁剪: clipHeight=$clipHeight, viewHeight=$viewHeight")
                    }
                }

                AnimationDirection.TOP_TO_BOTTOM_REVERSE -> {
                    // 反向的TOP_TO_BOTTOM
                    val clipTop = clipHeight
                    clipPath.addRect(0f, clipTop, viewWidth, viewHeight, Path.Direction.CW)
                }

                AnimationDirection.BOTTOM_TO_TOP_REVERSE -> {
                    // 反向的BOTTOM_TO_TOP
                    clipPath.addRect(0f, 0f, viewWidth, viewHeight - clipHeight, Path.Direction.CW)
                }

                AnimationDirection.LEFT_TO_RIGHT -> {
                    // 从左到右展开
                    clipPath.addRect(0f, 0f, clipWidth, viewHeight, Path.Direction.CW)
                }

                AnimationDirection.RIGHT_TO_LEFT -> {
                    // 从右到左展开（反向）
                    val clipLeft = viewWidth - clipWidth
                    clipPath.addRect(clipLeft, 0f, viewWidth, viewHeight, Path.Direction.CW)
                }

                AnimationDirection.LEFT_TO_RIGHT_REVERSE -> {
                    // 反向的LEFT_TO_RIGHT
                    val clipLeft = clipWidth
                    clipPath.addRect(clipLeft, 0f, viewWidth, viewHeight, Path.Direction.CW)
                }

                AnimationDirection.RIGHT_TO_LEFT_REVERSE -> {
                    // 反向的RIGHT_TO_LEFT
                    clipPath.addRect(0f, 0f, viewWidth - clipWidth, viewHeight, Path.Direction.CW)
                }
            }

            // Applied before the translate, so the rectangle is in this layout's coordinates
            // rather than the child's.
            canvas.clipPath(clipPath)

            // 正确绘制子View：考虑子View在布局中的位置
            canvas.translate(lastChild.left.toFloat(), lastChild.top.toFloat())
            lastChild.draw(canvas)

            canvas.restore()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 尺寸变化时，如果正在动画，重新计算裁剪路径
        if (isAnimating) {
            // Forces a redraw so the clip follows the new width and height.
            invalidate()
        }
    }

    private fun onClipAnimationUpdate(animation: ValueAnimator) {
        // Forward animations write 0 to 1 here. At ratio 0 with TOP_TO_BOTTOM, the last child is
        // fully hidden.
        clipRatio = animation.animatedValue as Float
        animationListener?.onAnimationUpdate(clipRatio)
        // Redraw requests are skipped while detached; clipRatio still updates for the next draw.
        if (isAttachedToWindow) invalidate()

        // 调试信息
        if (clipRatio == 0f || clipRatio == 1f || (clipRatio * 100).toInt() % 20 == 0) {
            // Logs at the ends and whenever the truncated percent is a multiple of 20, such as 0.2
            // to 0.2099.
            Log.d(TAG, "动画更新 - clipRatio: $clipRatio, direction: $animationDirection")
        }
    }

    private fun onReverseAnimationUpdate(animation: ValueAnimator) {
        clipRatio = animation.animatedValue as Float
        // 监听器收到的进度与裁剪比例相反
        animationListener?.onAnimationUpdate(1f - clipRatio)
        // With the default BOTTOM_TO_TOP, the shown bottom band shrinks from the full height to
        // nothing.
        if (isAttachedToWindow) invalidate()
    }

    /**
     * 重置裁剪状态
     */
    fun resetClip() {
        // Not clamped, and a running animator overwrites it on its next frame. The visible result
        // depends on direction: TOP_TO_BOTTOM hides the last child, while a REVERSE direction
        // shows all of it.
        clipRatio = 0f
        invalidate()
    }

    /**
     * 获取当前动画进度
     */
    val animationProgress: Float
        get() = clipRatio

    /**
     * 获取裁剪高度（像素）
     */
    val clipHeight: Float
        get() = height * clipRatio

    /**
     * 开始裁剪动画
     * @param duration 动画时长（毫秒）
     * @param direction 动画方向
     * @param interpolator 插值器类型
     * @param listener 动画监听器
     */
    fun startClipAnimation(
        duration: Long = 2000L,
        direction: AnimationDirection = AnimationDirection.TOP_TO_BOTTOM,
        interpolator: AnimationInterpolator = AnimationInterpolator.LINEAR,
        listener: AnimationListener? = null
    ) {
        // Cancelling happens before the listener is replaced, so an existing listener still gets
        // its end callback through the adapter below.
        if (isAnimating) {
            stopAnimation()
        }

        animationDirection = direction
        animationListener = listener
        isAnimating = true

        // 调试信息
        Log.d(TAG, "开始裁剪动画 - 方向: $direction, 时长: ${duration}ms, 初始clipRatio: $clipRatio")

        // The animator always starts at 0, whatever clipRatio held before.
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration

            // 设置插值器
            when (interpolator) {
                AnimationInterpolator.LINEAR -> setInterpolator(LinearInterpolator())
                AnimationInterpolator.ACCELERATE -> setInterpolator(AccelerateInterpolator())
                AnimationInterpolator.DECELERATE -> setInterpolator(DecelerateInterpolator())
                AnimationInterpolator.ACCELERATE_DECELERATE -> setInterpolator(AccelerateDecelerateInterpolator())
            }

            // Each frame runs onClipAnimationUpdate, which writes clipRatio and redraws.
            addUpdateListener(::onClipAnimationUpdate)

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    animationListener?.onAnimationStart()
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Also runs on cancel, since ValueAnimator calls onAnimationEnd after
                    // cancelling.
                    isAnimating = false
                    animationListener?.onAnimationEnd()
                }
            })
        }

        // Kept so a later start or stopAnimation can cancel it.
        currentAnimator = animator
        animator.start()
    }

    /**
     * 开始反向裁剪动画
     * @param duration 动画时长（毫秒）
     * @param direction 动画方向（默认为BOTTOM_TO_TOP）
     * @param interpolator 插值器类型
     * @param listener 动画监听器
     */
    fun startReverseClipAnimation(
        duration: Long = 2000L,
        direction: AnimationDirection = AnimationDirection.BOTTOM_TO_TOP,
        interpolator: AnimationInterpolator = AnimationInterpolator.LINEAR,
        listener: AnimationListener? = null
    ) {
        // Same restart rule as the forward method: any running animator is cancelled first.
        if (isAnimating) {
            stopAnimation()
        }

        animationDirection = direction
        animationListener = listener
        isAnimating = true

        // 反向动画：从1到0
        val animator = ValueAnimator.ofFloat(1f, 0f).apply {
            this.duration = duration

            // 设置插值器
            when (interpolator) {
                AnimationInterpolator.LINEAR -> setInterpolator(LinearInterpolator())
                AnimationInterpolator.ACCELERATE -> setInterpolator(AccelerateInterpolator())
                AnimationInterpolator.DECELERATE -> setInterpolator(DecelerateInterpolator())
                AnimationInterpolator.ACCELERATE_DECELERATE -> setInterpolator(AccelerateDecelerateInterpolator())
            }

            // Uses the reverse update handler so listener progress still rises from 0 to 1.
            addUpdateListener(::onReverseAnimationUpdate)

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    animationListener?.onAnimationStart()
                }

                override fun onAnimationEnd(animation: Animator) {
                    isAnimating = false
                    animationListener?.onAnimationEnd()
                }
            })
        }

        currentAnimator = animator
        animator.start()
    }

    /**
     * 停止当前动画
     */
    fun stopAnimation() {
        // Cancelling triggers the end callbacks, which also clear isAnimating. Clearing
        // currentAnimator drops the reference, and isAnimating is cleared again in case no
        // animator existed.
        currentAnimator?.cancel()
        currentAnimator = null
        // clipRatio keeps its last value, so the clip stays where the animation stopped.
        isAnimating = false
    }

    /**
     * 判断是否正在动画
     */
    fun isAnimationRunning(): Boolean {
        return isAnimating
    }

    // ==================== 其他辅助方法 ====================

    /**
     * 设置裁剪比例（0-1）
     */
    fun setClipRatio(ratio: Float) {
        // Out-of-range input is clamped, so 1.5 becomes 1 and -0.2 becomes 0. A running animation
        // replaces this value on its next frame.
        clipRatio = ratio.coerceIn(0f, 1f)
        invalidate()
    }

    /**
     * 获取裁剪比例
     */
    fun getClipRatio(): Float {
        return clipRatio
    }
}
