/*
 * A LinkMovementMethod that fires clickable spans under a touch and passes every other touch on to
 * the text view's parent, or to a view under that parent tagged touchIgnore when the touch lands
 * inside it. onTouchEventCompat maps a down or up to a character offset and reports whether a span
 * was hit. onTouchEvent forwards the event only when no span was hit. DEFAULT is a lazily created
 * shared instance, and viewRect is reused across calls.
 */
package com.sensetime.community.widget

import android.graphics.Rect
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class FixedLinkMovementMethod : LinkMovementMethod() {
    companion object {

        /**
         * 落在带此标记的view范围内的触摸事件交给该view处理，否则交给文本视图的父视图
         */
        const val TAG_VIEW_TOUCH_IGNORE = "touchIgnore"

        val DEFAULT: FixedLinkMovementMethod by lazy { FixedLinkMovementMethod() }
    }

    private val viewRect = Rect()


    private fun onTouchEventCompat(
        widget: TextView?,
        buffer: Spannable?,
        event: MotionEvent?
    ): Boolean {
        if (widget == null) return false
        if (buffer == null) return false
        if (event == null) return false

        val action = event.action
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // This converts view coordinates to layout coordinates by subtracting the total
            // padding and adding the scroll. Example: x=50 with 20 px left padding and scrollX 0
            // looks up layout x=30.
            var x = event.x.toInt()
            var y = event.y.toInt()
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop
            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())
            val link = buffer.getSpans(off, off, ClickableSpan::class.java)
            if (link.isNotEmpty()) {
                // Both the down and the up on a span are consumed, so the parent sees neither;
                // only the up calls onClick, and only on the first span found at that offset.
                Selection.removeSelection(buffer)
                if (action == MotionEvent.ACTION_UP) {
                    link.firstOrNull()?.onClick(widget)
                }
                return true
            }
        }
        return false
    }


    override fun onTouchEvent(widget: TextView?, buffer: Spannable?, event: MotionEvent?): Boolean {
        val result = onTouchEventCompat(widget, buffer, event)
        // Moves, cancels, downs or ups that miss every span, and null arguments all take this
        // path.
        if (!result) {
            val parent = widget?.parent
            if (parent is ViewGroup) {
                val ignoreView = parent.findViewWithTag<View>(TAG_VIEW_TOUCH_IGNORE)
                if (ignoreView != null && event != null) {
                    // The tagged view gets the event only if the raw touch point lies inside its
                    // global visible rect; otherwise the parent gets it.
                    ignoreView.getGlobalVisibleRect(viewRect)
                    if (viewRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                        ignoreView.onTouchEvent(event)
                    } else {
                        parent.onTouchEvent(event)
                    }
                } else {
                    parent.onTouchEvent(event)
                }
            }
        }
        // The forwarded handlers' return values are ignored, so the result only says whether a
        // span was hit.
        return result
    }

}
