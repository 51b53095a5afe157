/*
 * Clips its children to a rounded rectangle and can draw a stroked ring over them. Corner radii
 * live in radii as x,y pairs in the order top-left, top-right, bottom-right, bottom-left. Every
 * setter clamps to zero or more, rebuilds path from rect and radii, then invalidates. rect follows
 * the view bounds from onSizeChanged unless setFillRect narrows it, and dispatchDraw clips to path
 * before drawing the children and the ring.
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
import com.sensetime.community.R

/**
 * 描述：圆角透镜效果
 */
class RoundedTransparentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Starts all zero, so until a setter runs the clip has square corners.
     */
    private var radii = FloatArray(8) // 8 个半径值
    private val path = Path()
    private val rect = RectF()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        isAntiAlias = true
    }


    /**
     * The uniform radius; setFillRect(null) reapplies it to all four corners.
     */
    private var mCornerRadius = 0f

    // 透镜环属性
    private var ringWidth = 0f
    private var ringColor = 0

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedTransparentView)
        mCornerRadius = typedArray.getDimension(R.styleable.RoundedTransparentView_cornerRadius, 0f)
        val topLeft = typedArray.getDimension(R.styleable.RoundedTransparentView_topLeftRadius, 0f)
        val topRight = typedArray.getDimension(R.styleable.RoundedTransparentView_topRightRadius, 0f)
        val bottomRight = typedArray.getDimension(R.styleable.RoundedTransparentView_bottomRightRadius, 0f)
        val bottomLeft = typedArray.getDimension(R.styleable.RoundedTransparentView_bottomLeftRadius, 0f)
        ringWidth = typedArray.getDimension(R.styleable.RoundedTransparentView_ringWidth, 0f)
        ringColor = typedArray.getColor(R.styleable.RoundedTransparentView_ringColor, Color.TRANSPARENT)
        typedArray.recycle()

        // 设置圆角，统一圆角大于0时优先使用，否则分别设置各角
        if (mCornerRadius > 0) {
            setAllCorners(mCornerRadius)
        } else {
            setTopLeftRadius(topLeft)
            setTopRightRadius(topRight)
            setBottomRightRadius(bottomRight)
            setBottomLeftRadius(bottomLeft)
        }
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }


    private fun updatePath() {
        // Before the first onSizeChanged rect is empty, so setters called from init build an empty
        // path that is rebuilt once a size is known.
        path.reset()
        path.addRoundRect(rect, radii, Path.Direction.CW)
        path.close()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        rect.set(0f, 0f, w.toFloat(), h.toFloat())
        updatePath()
    }

    /**
     * 分别设置4个角的半径
     */
    fun setTopLeftRadius(radius: Float) {
        val r = radius.coerceAtLeast(0f)
        radii[0] = r // top-left x
        radii[1] = r // top-left y
        updatePath()
        invalidate()
    }
    fun setTopRightRadius(radius: Float) {
        val r = radius.coerceAtLeast(0f)
        radii[2] = r // top-right x
        radii[3] = r // top-right y
        updatePath()
        invalidate()
    }

    fun setBottomRightRadius(radius: Float) {
        val r = radius.coerceAtLeast(0f)
        radii[4] = r // bottom-right x
        radii[5] = r // bottom-right y
        updatePath()
        invalidate()
    }

    fun setBottomLeftRadius(radius: Float) {
        val r = radius.coerceAtLeast(0f)
        radii[6] = r // bottom-left x
        radii[7] = r // bottom-left y
        updatePath()
        invalidate()
    }

    /**
     * 统一设置四个角的半径
     */
    fun setAllCorners(radius: Float) {
        val r = radius.coerceAtLeast(0f)
        radii = floatArrayOf(r, r, r, r, r, r, r, r)
        updatePath()
        invalidate()
    }


    /**
     * Values of 0 or less are stored but leave the current corners as they are; they only act, as
     * square corners, when setFillRect(null) later reapplies mCornerRadius.
     */
    fun setRadius(radius:Float) {
        mCornerRadius = radius
        if (mCornerRadius > 0) {
            setAllCorners(mCornerRadius)
        }
    }

    /**
     * A null argument resets the clip to the full bounds with the uniform radius, which discards
     * radii set per corner. A non-null rectangle, in view coordinates, gets square top corners
     * while the bottom corners keep their radii. The next onSizeChanged replaces it with the full
     * bounds.
     */
    fun setFillRect(alphaRect: RectF?) {
        if (alphaRect == null) {
            rect.set(0f, 0f, width.toFloat(), height.toFloat())
            setAllCorners(mCornerRadius)
        } else {
            rect.set(alphaRect)
            radii[0] = 0f
            radii[1] = 0f
            radii[2] = 0f
            radii[3] = 0f
            updatePath()
            invalidate()
        }
    }

    /**
     * The ring is drawn before the restore, so path clips it as well as the children.
     */
    override fun dispatchDraw(canvas: Canvas) {
        // Save the canvas state
        val saveCount = canvas.save()
        // Clip the canvas to the rounded rectangle path
        canvas.clipPath(path)
        // Draw children inside the clip
        super.dispatchDraw(canvas)
        // 绘制透镜环
        if (ringWidth > 0) { // 仅当 ringWidth 大于 0 时绘制
            // The shared paint is reconfigured on every draw, so the white set at construction is
            // replaced by ringColor.
            paint.apply {
                isAntiAlias = true
                color = ringColor           // 设置环的颜色
                strokeWidth = ringWidth     // 设置环的宽度
                style = Paint.Style.STROKE  // 设置为描边模式
            }
            val centerX = width / 2f
            val centerY = height / 2f
            // 圆的半径需要调整，确保描边完全在视图内或根据设计需求调整
            val radius = (width - ringWidth) / 2f
            // Subtracting the stroke keeps its outer edge within the width: width 200 and
            // ringWidth 10 give radius 95, and the stroke then spans 90 to 100 from the center.
            canvas.drawCircle(centerX, centerY, radius, paint)
        }
        // Restore the canvas state
        canvas.restoreToCount(saveCount)
    }
}
