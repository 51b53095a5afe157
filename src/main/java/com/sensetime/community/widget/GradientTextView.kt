/*
 * A FadeTextView that paints its text with a horizontal two-color linear gradient sized to the
 * first line's width. The shader is rebuilt in onLayout. The gradient toggle, the enabled state
 * and the color setter each call requestLayout, so the next layout pass applies the change. When
 * the view is disabled or the gradient is off, the shader is removed and the plain text color
 * shows.
 */
package com.sensetime.community.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.os.Build
import android.util.AttributeSet
import com.sensetime.community.R

open class GradientTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FadeTextView(context, attrs, defStyleAttr) {

    private var mEnableGradient = false
    /**
     * This array always holds two entries, the start color at index 0 and the end color at index
     * 1; setGradientColor overwrites them in place.
     */
    private val mTextColors: IntArray

    fun setEnableGradient(enableGradient: Boolean) {
        mEnableGradient = enableGradient
        requestLayout()
    }

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView)
        // The attribute defaults to true, so a view inflated from XML shows the gradient unless
        // the attribute turns it off.
        mEnableGradient = typedArray.getBoolean(R.styleable.GradientTextView_enableGradient, true)
        mTextColors = intArrayOf(
            typedArray.getColor(
                R.styleable.GradientTextView_startColor,
                context.getColor(R.color.community_text_color_gradient_1)
            ),
            typedArray.getColor(
                R.styleable.GradientTextView_endColor,
                context.getColor(R.color.community_text_color_gradient_2)
            )
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            typedArray.recycle()
        else {
            typedArray.recycle()
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        text?.let {
            // Blank text or an unmeasured view leaves the current shader unchanged.
            if (!it.isBlank() && measuredWidth != 0) {
                if (isEnabled && mEnableGradient) {
                    // 每次布局时重新计算渐变的坐标范围，多行文本只按第一行计算
                    val pdStart = measuredWidth - paddingStart - paddingEnd
                    var firstLine = it.toString()
                    val newlineIndex = firstLine.indexOf("\n")
                    if (newlineIndex != -1) {
                        firstLine = firstLine.substring(0, newlineIndex)
                    }
                    val textWidth = paint.measureText(firstLine)
                    var end = (pdStart + textWidth) / 2.0f
                    var start = (pdStart - textWidth) / 2.0f
                    // 如果存在左侧图标，渐变范围向左移动 (图标宽度-图标和文本间距) 的一半
                    val leftDrawable = compoundDrawables[0]
                    if (leftDrawable != null) {
                        // moveLength is an Int, so halving it truncates; an icon 24 wide with
                        // padding 8 shifts the range 8 to the left, while the same icon on the
                        // right shifts it 16 to the right.
                        val moveLength = leftDrawable.intrinsicWidth - compoundDrawablePadding
                        end -= moveLength / 2
                        start -= moveLength / 2
                    }
                    val rightDrawable = compoundDrawables[2]
                    // 如果存在右侧图标，渐变范围向右移动 (图标宽度+图标和文本间距) 的一半
                    if (rightDrawable != null) {
                        val moveLength = rightDrawable.intrinsicWidth + compoundDrawablePadding
                        end += moveLength / 2
                        start += moveLength / 2
                    }
                    // CLAMP keeps the edge colors beyond start and end, and null positions spread
                    // the two colors evenly.
                    paint.shader = LinearGradient(
                        start,
                        0f,
                        end,
                        0f,
                        mTextColors,
                        null,
                        Shader.TileMode.CLAMP
                    )
                } else {
                    paint.shader = null
                }
            }
        }


    }

    /**
     * super also updates alpha, and the relayout then adds or removes the shader.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        requestLayout()
    }

    fun setGradientColor(startColor: Int, endColor: Int) {
        mTextColors[0] = startColor
        mTextColors[1] = endColor
        requestLayout()
    }

}
