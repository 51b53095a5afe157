/*
 * Lets the user drag the first two children of this frame sideways together, but only when the
 * touch starts on the second child, with the shift clamped to plus or minus maxOffset. The down
 * event records the finger x and the current translation, and each move applies the clamped shift
 * to both children and reports it to dragChangListener as a fraction from -1 to 1.
 * translateChildren sets the same shift from code, and disableTouch turns dragging off.
 */
package com.sensetime.oversea.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils

import kotlin.jvm.JvmOverloads

/**
 *@desc 支付引导拖动试图
 */
class PayGuideDragLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        const val ZERO = 0
    }

    /**
     * 60 dp converted to pixels on first use, for example 180 px at density 3.
     */
    val maxOffset: Float by lazy { SizeUtils.dp2px(60f).toFloat() }

    private var downX = 0f
    private var startTranslation = 0f

    var disableTouch : Boolean = false
    var dragChangListener : ((Float) -> Unit)? = null
    fun translateChildren(translation : Float){
        if (childCount < 2) return

        val child2 = getChildAt(1)
        val child1 = getChildAt(0)

        child2.translationX = translation
        child1.translationX = translation
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (disableTouch) {
            return false
        }
        if (childCount < 2) return super.onTouchEvent(event)

        var interceptEvent = true
        val child2 = getChildAt(1)
        val child1 = getChildAt(0)
        var superResult = super.onTouchEvent(event)
        when(event?.actionMasked){
            MotionEvent.ACTION_DOWN -> {
                //判断点去到没有
                val downX = event.x
                val downY = event.y
                // The hit test uses the second child's drawn position, its layout left plus its
                // current translation, so it follows earlier drags.
                val startX = child2.left + child2.translationX
                val endX = startX + child2.width
                val startY = child2.top.toFloat()
                val endY = startY + child2.height
                if (downX >= startX && downX <= endX && downY >= startY && downY <= endY) {
                    //禁止父容器拦截事件
                    parent.requestDisallowInterceptTouchEvent(true)
                    LogUtils.d("PayGuideDragLayout", "in touchArea")
                }else{
                    LogUtils.d("PayGuideDragLayout", "not in touchArea")
                    // Outside the child the framework's result is returned, and a false result on
                    // down means the later moves of that gesture are not delivered here.
                    interceptEvent = superResult
                }

                this.downX = event.x
                startTranslation = child2.translationX
                superResult = interceptEvent
            }
            MotionEvent.ACTION_MOVE -> {
                // The new shift is the finger's travel since down plus the shift at down. With
                // maxOffset 180 and a start of 0, a travel of 250 clamps to 180 and reports 1.0,
                // and a travel of -90 reports -0.5.
                val offset = event.x - downX + startTranslation
                val calcoffset = if (offset > maxOffset){
                    maxOffset.toFloat()
                }else if (offset < -maxOffset){
                    -maxOffset.toFloat()
                }else{
                    offset
                }
                dragChangListener?.invoke(calcoffset / maxOffset)

                child2.translationX = calcoffset
                child1.translationX = calcoffset
            }
        }

        return superResult
    }
}
