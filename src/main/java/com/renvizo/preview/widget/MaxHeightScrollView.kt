/*
 * Caps this ScrollView's height with the maxHeight attribute: a value above zero is passed to
 * measurement as an AT_MOST limit, so shorter content wraps and taller content scrolls.
 */
package com.renvizo.preview.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import com.renvizo.preview.R

/**
 * 可设置最大高度的ScrollView
 * 支持通过maxHeight属性设置最大高度
 */
class MaxHeightScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    /**
     * -1 means no cap; the value stays -1 when no attributes are supplied or maxHeight is absent.
     */
    private var maxHeightPx = -1

    init {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.MaxHeightScrollView)
            maxHeightPx = typedArray.getDimensionPixelSize(R.styleable.MaxHeightScrollView_maxHeight, -1)
            typedArray.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var newHeightMeasureSpec = heightMeasureSpec
        if (maxHeightPx > 0) {
            // 如果设置了maxHeight，限制最大高度
            newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                maxHeightPx,
                MeasureSpec.AT_MOST
            )
        }
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
    }
}
