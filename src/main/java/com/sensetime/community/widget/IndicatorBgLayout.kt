/*
 * Draws a rounded box centred vertically in the view, with a small triangular pointer and a
 * two-tone dot above or below it, near the left or right side. Attribute values read once in init
 * fix the box height, corner radius, pointer offset and dot sizes. changeMode picks the corner and
 * triggers a redraw. On every pass onDraw rebuilds the one shared path and recolours the one
 * shared paint. Child views of the FrameLayout are drawn after onDraw, so they sit on top of this
 * shape.
 */
package com.sensetime.community.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.renvizo.common.utils.DensityUtils
import com.sensetime.community.R

/**
 * These are the corner modes for changeMode. They are distinct bits, but onDraw matches only one
 * exact value, so any other value draws the box alone.
 */
const val LEFT_TOP = 1
const val LEFT_BOTTOM = 2
const val RIGHT_TOP = 4
const val RIGHT_BOTTOM = 8

class IndicatorBgLayout(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val mPaint: Paint = Paint()
    private val mPath: Path = Path()
    /**
     * These give the pointer triangle's height and base width in pixels; they are not read from
     * attributes.
     */
    private var mIndicatorHeight: Int = DensityUtils.dp2px(6f)
    private var mIndicatorWidth: Int = DensityUtils.dp2px(12f)
    private var mMode = RIGHT_TOP
    private var mBgColor = 0
    private var mRadius = 0f
    /**
     * The triangle's left base corner sits this many pixels in from the left edge in LEFT modes,
     * or this many pixels short of the right edge in RIGHT modes.
     */
    private var mBitmapTransLate = 0
    /**
     * This is the rounded box's height; the rest of the view's height is split evenly above and
     * below it, leaving room for the pointer and the dot.
     */
    private var mContentHeight = 0

    // 点的尺寸
    private var mDotSize = 0

    // dotInner尺寸
    private var mDotInnerSize = 0

    private var mDotPadding = 0
    private var mDitBgColor = 0
    private var mDitInnerColor = 0
    private val mBitmapRect: RectF

    fun changeMode(mode: Int) {
        mMode = mode
        invalidate()
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mPaint.color = mBgColor
        canvas.drawRoundRect(
            0f,
            (height - mContentHeight) / 2f,
            width.toFloat(),
            (height + mContentHeight) / 2f,
            mRadius,
            mRadius,
            mPaint
        )
        // Example for RIGHT_TOP with width 300, height 200, mContentHeight 100, mBitmapTransLate
        // 50 and a 12 by 6 px pointer: x = 300 - 50 + 6 = 256. The base lies at y 51, one pixel
        // inside the box top at 50, and the tip is at 45.
        when (mMode) {
            RIGHT_TOP -> {
                val x = (width - mBitmapTransLate + mIndicatorWidth / 2).toFloat()
                val startY = (height - mContentHeight) / 2f + 1
                val endY = startY - mIndicatorHeight
                mPath.reset()
                mPath.moveTo(x, endY)
                mPath.lineTo(x - mIndicatorWidth / 2f, startY)
                mPath.lineTo(x + mIndicatorWidth / 2f, startY)
                mPath.lineTo(x, endY)
                // The triangle is filled with the box colour still on the paint, so it joins the
                // box. The dot is then centred on the same x against the view's top edge.
                canvas.drawPath(mPath, mPaint)
                mPaint.color = mBgColor
                mPaint.color = mDitBgColor
                canvas.drawCircle(x, mDotSize / 2f, mDotSize / 2f, mPaint)
                mPaint.color = mDitInnerColor
                canvas.drawCircle(x, mDotSize / 2f, mDotInnerSize / 2f, mPaint)
            }
            LEFT_TOP -> {
                val x = (mBitmapTransLate + mIndicatorWidth / 2).toFloat()
                val startY = (height - mContentHeight) / 2f + 1
                val endY = startY - mIndicatorHeight
                mPath.reset()
                mPath.moveTo(x, endY)
                mPath.lineTo(x - mIndicatorWidth / 2f, startY)
                mPath.lineTo(x + mIndicatorWidth / 2f, startY)
                mPath.lineTo(x, endY)
                canvas.drawPath(mPath, mPaint)
                mPaint.color = mBgColor
                mPaint.color = mDitBgColor
                canvas.drawCircle(x, mDotSize / 2f, mDotSize / 2f, mPaint)
                mPaint.color = mDitInnerColor
                canvas.drawCircle(x, mDotSize / 2f, mDotInnerSize / 2f, mPaint)
            }
            RIGHT_BOTTOM -> {
                val x = (width - mBitmapTransLate + mIndicatorWidth / 2).toFloat()
                // The bottom modes mirror the top ones. The base sits one pixel above the box
                // bottom, the tip points down, and the dot hugs the view's bottom edge.
                val startY = (height + mContentHeight) / 2f - 1
                val endY = startY + mIndicatorHeight
                mPath.reset()
                mPath.moveTo(x, endY)
                mPath.lineTo(x - mIndicatorWidth / 2f, startY)
                mPath.lineTo(x + mIndicatorWidth / 2f, startY)
                mPath.lineTo(x, endY)
                canvas.drawPath(mPath, mPaint)
                mPaint.color = mBgColor
                mPaint.color = mDitBgColor
                canvas.drawCircle(x, height - mDotSize / 2f, mDotSize / 2f, mPaint)
                mPaint.color = mDitInnerColor
                canvas.drawCircle(x, height - mDotSize / 2f, mDotInnerSize / 2f, mPaint)
            }
            LEFT_BOTTOM -> {
                val x = (mBitmapTransLate + mIndicatorWidth / 2).toFloat()
                val startY = (height + mContentHeight) / 2f - 1
                val endY = startY + mIndicatorHeight
                mPath.reset()
                mPath.moveTo(x, endY)
                mPath.lineTo(x - mIndicatorWidth / 2f, startY)
                mPath.lineTo(x + mIndicatorWidth / 2f, startY)
                mPath.lineTo(x, endY)
                canvas.drawPath(mPath, mPaint)
                mPaint.color = mBgColor
                mPaint.color = mDitBgColor
                canvas.drawCircle(x, height - mDotSize / 2f, mDotSize / 2f, mPaint)
                mPaint.color = mDitInnerColor
                canvas.drawCircle(x, height - mDotSize / 2f, mDotInnerSize / 2f, mPaint)
            }
        }
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Each dimension attribute falls back to a dp default converted to pixels, and the scaled
     * defaults share one multiplier. The typed array is recycled only after every read.
     */
    init {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.IndicatorBgLayout)
        mBgColor = typedArray.getColor(
            R.styleable.IndicatorBgLayout_indicator_backgroundColor,
            Color.parseColor("#333333")
        )
        mRadius = typedArray.getDimensionPixelSize(
            R.styleable.IndicatorBgLayout_indicator_bg_radius,
            DensityUtils.dp2px(12.74f)
        ).toFloat()

        mBitmapTransLate =
            typedArray.getDimensionPixelSize(
                R.styleable.IndicatorBgLayout_indicator_translate,
                DensityUtils.dp2px(44 * 1.0615385f)
            )

        mContentHeight = typedArray.getDimensionPixelSize(
            R.styleable.IndicatorBgLayout_indicator_content_height,
            DensityUtils.dp2px(94 * 1.0615385f)
        )

        mDotSize =
            typedArray.getDimensionPixelSize(
                R.styleable.IndicatorBgLayout_indicator_dotSize,
                DensityUtils.dp2px(18 * 1.0615385f)
            )
        mDotInnerSize =
            typedArray.getDimensionPixelSize(
                R.styleable.IndicatorBgLayout_indicator_dotInnerSize,
                DensityUtils.dp2px(6 * 1.0615385f)
            )
        mDotPadding =
            typedArray.getDimensionPixelSize(
                R.styleable.IndicatorBgLayout_indicator_dot_padding,
                DensityUtils.dp2px(4 * 1.0615385f)
            )
        typedArray.recycle()
        mPaint.color = mBgColor
        mPaint.style = Paint.Style.FILL_AND_STROKE
        mPaint.isAntiAlias = true
        // The dot colours are fixed here, not taken from attributes.
        mDitBgColor = getResources().getColor(R.color.common_white_50)
        mDitInnerColor = Color.WHITE
        mBitmapRect = RectF()
        // A transparent colour still sets a background drawable. That clears the FrameLayout's
        // will-not-draw flag, so onDraw runs.
        setBackgroundColor(0)
    }
}
