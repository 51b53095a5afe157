/*
 * Lets a RecyclerView take gestures only when they start inside touchRect, checked against the
 * view-relative coordinates of each ACTION_DOWN. When touchRect is null, touches are handled as
 * usual.
 */
package com.sensetime.community.widget

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * 描述：可自定义滑动区域
 */
class TouchRectRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    // 指定可滑动的区域（相对于RecyclerView自身左上角的坐标）
    var touchRect: RectF? = null

    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        // 如果设置了区域，且触摸点不在区域内，不拦截事件
        if (touchRect != null && e?.action == MotionEvent.ACTION_DOWN) {
            if (!touchRect!!.contains(e.x, e.y)) {
                return false
            }
        }
        return super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        // 二次校验，确保只在指定区域内处理触摸
        if (e?.action == MotionEvent.ACTION_DOWN && touchRect != null) {
            // Refusing the down event keeps this view from taking the gesture. Later moves are not
            // checked, so a gesture that begins inside the rectangle continues after it leaves it.
            if (!touchRect!!.contains(e.x, e.y)) {
                return false
            }
        }
        return super.onTouchEvent(e)
    }
}
