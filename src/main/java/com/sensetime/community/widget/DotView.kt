/*
 * Draws a filled, anti-aliased circle in a color that can be changed at runtime through mColor.
 */
package com.sensetime.community.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.sensetime.community.R

class DotView(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var mPaint: Paint? = null

    var mColor = resources.getColor(R.color.common_white_50)
        set(value) {
            field = value
            mPaint?.let {
                it.color = mColor
                invalidate()
            }
        }

    init {
        val paint = Paint()
        paint.color = mColor
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL_AND_STROKE
        mPaint = paint
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The centre and radius both come from width, so the circle fills a square view; on a
        // taller view it sits at the top, and on a wider one its bottom is clipped.
        canvas.drawCircle(width / 2f, width / 2f, width / 2f, mPaint!!)
    }

}
