/*
 * Watches touches on the RecyclerView inside a ViewPager2 and, from the direction of each move,
 * tells the pager's ancestors whether they may intercept. A touch listener on that RecyclerView
 * feeds every event to handleTouchEvent and returns false, so the RecyclerView still scrolls
 * normally. startX, startY and the two flags carry one gesture's state from down through the moves
 * to up or cancel, which clears them.
 */
package com.sensetime.community.widget

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.paging.AppHelpers
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import AppLogger.Logger

/**
 * 描述：处理ViewPager2滑动Item之间的冲突
 */
class ViewPager2ScrollConflictHelper(private val viewPager2: ViewPager2) {

    companion object {
        private const val TAG = "ViewPager2ScrollConflictHelper"
        /**
         * A move counts as horizontal when |dy|/|dx| is below 0.5 and as vertical when it is above
         * 1/0.5 = 2; ratios in between fall to the diagonal branch.
         */
        private const val SLOPE_THRESHOLD = 0.5f // 斜率阈值
        /**
         * Given in the raw pixel units of MotionEvent coordinates; moves shorter than this on both
         * axes are ignored.
         */
        private const val MIN_DISTANCE = 10f // 最小滑动距离，用于判断是否真正开始滑动
    }

    private var startX = 0f
    private var startY = 0f
    private var isHorizontalScrolling = false
    private var isVerticalScrolling = false

    /**
     * Setup runs after a post and again on each global layout. setOnTouchListener holds a single
     * listener, so repeated setups replace it rather than stack.
     */
    init {
        // 在ViewPager2创建后设置触摸拦截
        viewPager2.post {
            setupSimpleTouchHandling()
        }

        // 监听布局完成
        viewPager2.viewTreeObserver.addOnGlobalLayoutListener { setupSimpleTouchHandling() }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupSimpleTouchHandling() {
        val recyclerView = getRecyclerView(viewPager2)
        if (recyclerView != null) {
            recyclerView.setOnTouchListener { view, event ->
                handleTouchEvent(event)
                // The result of handleTouchEvent is not used.
                false // 返回false，让RecyclerView继续处理
            }
        }
    }

    private fun getRecyclerView(viewPager2: ViewPager2): RecyclerView? {
        return findRecyclerView(viewPager2)
    }

    /**
     * Returns the view itself if it is a RecyclerView, otherwise the first match in a depth-first
     * walk of its children, or null.
     */
    private fun findRecyclerView(view: View): RecyclerView? {
        if (view is RecyclerView) {
            return view
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val recyclerView = findRecyclerView(view.getChildAt(i))
                if (recyclerView != null) {
                    return recyclerView
                }
            }
        }
        return null
    }

    private fun handleTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Records the start point and claims the gesture.
                // requestDisallowInterceptTouchEvent(true) passes up through every ancestor, so
                // none of them intercepts until a move is judged vertical or the gesture ends.
                startX = event.x
                startY = event.y
                isHorizontalScrolling = false
                isVerticalScrolling = false

                // 默认禁止父布局拦截
                viewPager2.parent.requestDisallowInterceptTouchEvent(true)
                AppHelpers.logDebug("ACTION_DOWN: 禁止父布局拦截", startX, TAG, null)
            }

            MotionEvent.ACTION_MOVE -> {
                // A start coordinate of 0 is read as unset, as after up or cancel. This move then
                // becomes the new start point and is not judged.
                if (startX.toInt() == 0 || startY.toInt() == 0) {
                    startX = event.x
                    startY = event.y
                    return false
                }

                val deltaX = event.x - startX
                val deltaY = event.y - startY
                val absDeltaX = kotlin.math.abs(deltaX)
                val absDeltaY = kotlin.math.abs(deltaY)

                // 如果移动距离太小，不做处理
                if (absDeltaX < MIN_DISTANCE && absDeltaY < MIN_DISTANCE) {
                    return false
                }

                // 使用 Y/X 比值作为斜率判断
                val slope = if (absDeltaX == 0f) {
                    // Reaching here means at least one axis moved 10 or more, so a dx of 0 implies
                    // a vertical move and gets the largest slope.
                    Float.MAX_VALUE // X坐标不变，认为是极大的正斜率
                } else {
                    absDeltaY / absDeltaX // Y变化比X变化快多少倍
                }

                // 判断滑动方向（使用斜率）
                when {
                    // 水平方向优先（斜率小 + X轴滑动幅度大于Y轴）
                    slope < SLOPE_THRESHOLD && absDeltaX > absDeltaY -> {
                        // The flags only keep the log from repeating. The direction is judged
                        // afresh on every move, so a gesture can switch between branches.
                        if (!isHorizontalScrolling) {
                            isHorizontalScrolling = true
                            Logger.log(
                                TAG,
                                "开始水平滑动: dx=$deltaX, dy=$deltaY, slope=$slope",
                                null
                            )
                        }
                        // 水平滑动：禁止父布局拦截
                        viewPager2.parent.requestDisallowInterceptTouchEvent(true)
                    }

                    // 垂直方向优先（斜率大 + Y轴滑动幅度大于X轴）
                    slope > (1 / SLOPE_THRESHOLD) && absDeltaY > absDeltaX -> {
                        if (!isVerticalScrolling) {
                            isVerticalScrolling = true
                            Logger.log(
                                TAG,
                                "开始垂直滑动: dx=$deltaX, dy=$deltaY, slope=$slope",
                                null
                            )
                        }
                        // 垂直滑动：允许父布局拦截
                        viewPager2.parent.requestDisallowInterceptTouchEvent(false)
                    }

                    // 对角线滑动：以移动幅度大的方向为主
                    else -> {
                        // For dx 12 and dy 8 the slope is 0.67, and dy under 10 makes the move
                        // horizontal. dx 30 and dy 20 also give 0.67, but dy of 20 makes it
                        // vertical, so the ancestors may intercept.
                        if (absDeltaX > absDeltaY && absDeltaY < MIN_DISTANCE) {
                            if (!isHorizontalScrolling) {
                                isHorizontalScrolling = true
                                Logger.log(
                                    TAG,
                                    "对角线滑动，水平为主: dx=$deltaX, dy=$deltaY",
                                    null
                                )
                            }
                            viewPager2.parent.requestDisallowInterceptTouchEvent(true)
                        } else {
                            if (!isVerticalScrolling) {
                                isVerticalScrolling = true
                                Logger.log(
                                    TAG,
                                    "对角线滑动，垂直为主: dx=$deltaX, dy=$deltaY",
                                    null
                                )
                            }
                            viewPager2.parent.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // 恢复默认状态
                viewPager2.parent.requestDisallowInterceptTouchEvent(false)
                isHorizontalScrolling = false
                isVerticalScrolling = false
                // Zeroing the start marks it unset for the check on the next move.
                startX = 0f
                startY = 0f
                Logger.log(TAG, "ACTION_UP/CANCEL: 恢复父布局拦截", null)
            }
        }
        return false
    }

}
