/*
 * Dims its parent with a full-size overlay and cuts padded, rounded holes over chosen target
 * views. Targets are collected through chained setters; show adds the overlay, fades it in and, in
 * a posted task, turns each target's screen bounds into a hole rectangle before redrawing. onDraw
 * paints the mask into an offscreen layer and erases the holes. onTouchEvent maps a press to a
 * hole index, the uncovered bottom strip or the rest of the mask. Both dismiss paths detach the
 * overlay before running the dismiss callback.
 */
package com.renvizo.preview.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

/**
 * 多高亮引导蒙层 View
 * 支持同时高亮多个 View，适用于简单的多元素引导场景
 *
 * 使用方式:
 * 1. 在 Activity 中创建并显示蒙层
 * 2. 等待布局完成后计算高亮区域
 * 3. 支持点击回调和自动消失
 */
class MultiHighlightOverlayView(context: Context) : FrameLayout(context) {

    /**
     * Gets the pressed hole's index, which follows the order in which targets were added.
     */
    private var onHighlightClickCallback: ((Int) -> Unit)? = null
    private var onDismissCallback: (() -> Unit)? = null
    /**
     * Pixels at the bottom that are neither dimmed nor blocking: a press there dismisses the
     * overlay and falls through to the views below.
     */
    private var excludeBottomHeight: Int = 0
    private var clickOutDismiss: Boolean = true

    // 绘制相关
    private val maskPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#CC000000") // 蒙层颜色，可通过方法修改
        style = Paint.Style.FILL
    }

    private val clearPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    // 多个高亮区域
    private val highlightRects = mutableListOf<RectF>()
    /**
     * Rectangles are rebuilt from these only by the task that show posts, so targets added later
     * are neither drawn nor hit-tested until show runs again.
     */
    private val highlightViews = mutableListOf<View>()

    // 配置参数
    private var cornerRadius = 16f // 圆角，可通过方法修改
    private var highlightPadding = 8f // 高亮区域内边距，可通过方法修改

    /**
     * setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default; the
     * MATCH_PARENT params make the overlay cover its whole parent.
     */
    init {
        // 使用软件绘制层
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        // 允许执行 onDraw 绘制
        setWillNotDraw(false)

        // 设置全屏参数
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
    }

    /**
     * 添加高亮目标 View
     */
    fun addHighlightView(view: View): MultiHighlightOverlayView {
        highlightViews.add(view)
        return this
    }

    /**
     * 添加多个高亮目标 View
     */
    fun addHighlightViews(views: List<View>): MultiHighlightOverlayView {
        highlightViews.addAll(views)
        return this
    }

    /**
     * 清除所有高亮区域
     */
    fun clearHighlights(): MultiHighlightOverlayView {
        highlightRects.clear()
        highlightViews.clear()
        return this
    }

    /**
     * 设置圆角半径
     */
    fun setCornerRadius(radius: Float): MultiHighlightOverlayView {
        cornerRadius = radius
        return this
    }

    /**
     * 设置高亮区域内边距
     */
    fun setHighlightPadding(padding: Float): MultiHighlightOverlayView {
        highlightPadding = padding
        return this
    }

    /**
     * 设置蒙层颜色
     */
    fun setMaskColor(color: Int): MultiHighlightOverlayView {
        maskPaint.color = color
        return this
    }

    /**
     * 设置不被蒙层覆盖的底部高度
     */
    fun setExcludeBottomHeight(height: Int): MultiHighlightOverlayView {
        excludeBottomHeight = height
        return this
    }

    /**
     * 设置点击高亮区域回调
     * @param callback 参数为被点击的高亮区域索引
     */
    fun setOnHighlightClickCallback(callback: (Int) -> Unit): MultiHighlightOverlayView {
        onHighlightClickCallback = callback
        return this
    }

    /**
     * 设置消失回调
     */
    fun setOnDismissCallback(callback: () -> Unit): MultiHighlightOverlayView {
        onDismissCallback = callback
        return this
    }

    /**
     * 设置点击外部是否消失
     */
    fun setClickOutDismiss(clickOutDismiss: Boolean): MultiHighlightOverlayView {
        this.clickOutDismiss = clickOutDismiss
        return this
    }

    /**
     * 显示蒙层
     */
    fun show(parent: ViewGroup) {
        parent.addView(this)

        // 布局完成后计算高亮区域并重绘
        post {
            // Deferred until after layout so that positions and sizes are final; until it runs,
            // the rectangle list is empty and onDraw paints nothing.
            calculateHighlightRects(parent)
            invalidate()
        }

        // 执行显示动画
        alpha = 0f
        // setListener(null) drops a listener left by an earlier dismiss, which would otherwise
        // detach the overlay when this fade-in ends.
        animate()
            .alpha(1f)
            .setDuration(300)
            .setListener(null)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    /**
     * 计算所有高亮区域
     */
    private fun calculateHighlightRects(parent: ViewGroup) {
        // Rectangles are relative to the parent's screen origin and padded on every side. Example:
        // a 200×60 target at screen (100, 500) in a parent at (0, 80) with padding 8 gives left
        // 92, top 412, right 308, bottom 488.
        highlightRects.clear()

        val parentLocation = IntArray(2)
        parent.getLocationOnScreen(parentLocation)

        highlightViews.forEach { view ->
            val viewLocation = IntArray(2)
            view.getLocationOnScreen(viewLocation)

            val rect = RectF(
                (viewLocation[0] - parentLocation[0] - highlightPadding),
                (viewLocation[1] - parentLocation[1] - highlightPadding),
                (viewLocation[0] - parentLocation[0] + view.width + highlightPadding),
                (viewLocation[1] - parentLocation[1] + view.height + highlightPadding)
            )

            highlightRects.add(rect)
        }
    }

    /**
     * 隐藏蒙层（动画）
     */
    fun dismiss() {
        animate()
            .alpha(0f)
            .setDuration(200)
            .setInterpolator(DecelerateInterpolator())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    val parent = this@MultiHighlightOverlayView.parent as? ViewGroup
                    parent?.removeView(this@MultiHighlightOverlayView)
                    onDismissCallback?.invoke()
                }
            })
            .start()
    }

    /**
     * 隐藏蒙层（立即）
     */
    fun dismissImmediately() {
        val parent = this.parent as? ViewGroup
        parent?.removeView(this)
        onDismissCallback?.invoke()
    }

    /**
     * Mask and holes go into an offscreen layer so the CLEAR paint erases only mask pixels,
     * letting the content beneath show through each hole; the mask stops excludeBottomHeight short
     * of the bottom edge, so that strip is never dimmed.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (highlightRects.isEmpty()) return

        // 保存画布状态
        val saveCount = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)


        // 绘制半透明蒙层（不覆盖底部 excludeBottomHeight）
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat() - excludeBottomHeight, maskPaint)

        // 在每个高亮区域绘制透明圆角矩形
        highlightRects.forEach { rect ->
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, clearPaint)
        }

        // 恢复画布状态
        canvas.restoreToCount(saveCount)
    }

    /**
     * Only ACTION_DOWN is decided here, in this order: bottom strip, then holes by index, then the
     * rest of the mask; other actions get the default FrameLayout handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // 只处理按下事件
        if (event.action == MotionEvent.ACTION_DOWN) {
            val touchX = event.x
            val touchY = event.y

            // 检查是否在不覆盖区域内（底部区域），如果是则隐藏蒙层，并让事件传递给下层
            val bottomAreaTop = height.toFloat() - excludeBottomHeight
            // Example: height 2000 and excludeBottomHeight 300 make every press at y 1700 or lower
            // dismiss the overlay and return false, so the view underneath receives it.
            if (touchY >= bottomAreaTop) {
                // 点击在底部排除区域：隐藏蒙层，不消费事件，让事件传递给下层
                dismiss()
                return false
            }

            // 检查是否点击了某个高亮区域
            highlightRects.forEachIndexed { index, rect ->
                if (rect.contains(touchX, touchY)) {
                    // 触发点击回调
                    onHighlightClickCallback?.invoke(index)
                    // 自动隐藏
                    dismiss()
                    // forEachIndexed is inline, so this returns from onTouchEvent itself; of
                    // overlapping holes, the lowest index wins.
                    return true
                }
            }
            // 点击蒙层其他区域是否消失蒙层
            if (clickOutDismiss) {
                // With clickOutDismiss false the overlay stays, but the press is still consumed so
                // nothing under the mask reacts.
                dismiss()
            }
            // 点击蒙层其他区域，消费掉事件，不传递给下层
            return true
        }

        return super.onTouchEvent(event)
    }
}
