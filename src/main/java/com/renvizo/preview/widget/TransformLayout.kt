/*
 * Lets the user rotate this layout about its own center by dragging, and reports progress to a
 * RotateListener as the fraction rotation / maxRotation. A gesture is accepted only if it starts
 * away from the center and near the first child. Each move adds the signed angle between the down
 * point and the current point, measured at the center, to the rotation captured on down. The
 * result is clamped to 0..54 degrees. On release, a rotation past half the maximum animates to the
 * maximum, calls confirmSwitch and springs back to zero; otherwise the rotation returns to zero.
 * The first child shrinks to SCALE while the finger is down.
 */
package com.renvizo.preview.widget

import AppLogger.Logger2
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.renvizo.common.utils.DensityUtils
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.min
import kotlin.math.sqrt

class TransformLayout @JvmOverloads constructor(
    private val mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(mContext, attrs, defStyleAttr) {

    companion object {
        const val TAG = "TransformLayout"
        const val SCALE = 0.95f
    }

    var enableTouch: Boolean = true
    /**
     * Point where the gesture went down; every move angle is measured from here, not from the
     * previous move.
     */
    private var oriX = 0f
    private var oriY = 0f
    /**
     * Running rotation in degrees, seeded from the current rotation on down and clamped to
     * minRotation..maxRotation on each move.
     */
    private var layoutDegree = 0f
    /**
     * Rotation at the last feedback call, so feedback fires only after another change of more than
     * 10 degrees.
     */
    private var lastDegree = 0f

    private var maxRotation = 54f
    private var minRotation = 0f

    var rotateListener: RotateListener? = null

    /**
     * 计算以 cen 为顶点，first 与 second 之间的夹角（角度，带方向）
     */
    private fun angle(cen: Point, first: Point, second: Point): Float {
        // Z of the cross product (first-cen) x (second-cen); with screen y pointing down, a
        // positive value means a clockwise turn. Collinear points give 0 and so take the
        // counter-clockwise sign.
        val cross = (second.y - cen.y) * (first.x - cen.x) - (second.x - cen.x) * (first.y - cen.y)
        val isClockWise = if (cross > 0) 1 else 0 // 1 顺时针 0 逆时针
        val lenA = sqrt(((first.x - second.x) * (first.x - second.x) + (first.y - second.y) * (first.y - second.y)).toDouble())
        val lenB = sqrt(((second.x - cen.x) * (second.x - cen.x) + (second.y - cen.y) * (second.y - cen.y)).toDouble())
        val lenC = sqrt(((first.x - cen.x) * (first.x - cen.x) + (first.y - cen.y) * (first.y - cen.y)).toDouble())
        // 余弦定理
        var cosA = ((lenB * lenB + lenC * lenC - lenA * lenA) / (2 * lenB * lenC).toDouble())
        // Rounding can push the cosine slightly outside [-1, 1], where acos returns NaN. A
        // zero-length side gives 0/0, and NaN passes both checks, so the caller must test for NaN.
        if (cosA > 1) {
            cosA = 1.0
        } else if (cosA < -1) {
            cosA = -1.0
        }
        var angleA = acos(cosA) //求出弧度
        // Example: cen (0,0), first (10,0), second (0,10) gives cross 100, cosA 0 and 90 degrees
        // clockwise, returned as +90.
        angleA = if (isClockWise == 1) {
            Math.toDegrees(angleA)
        } else {
            -Math.toDegrees(angleA)
        }
        return angleA.toFloat()
    }

    private fun performSwitchFilterAnim() {
        val animator = ValueAnimator.ofFloat(rotation, maxRotation)
        // Shorter the nearer the view already is to the maximum: at rotation 40, (54-40)*3 = 42
        // ms; capped at 220 ms.
        animator.duration = min(220L, (maxRotation - rotation).toLong() * 3)
        animator.addUpdateListener { animation ->
            setViewRotation(animation.animatedValue as Float)
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Starts from wherever the first animation stopped and sets rotation directly, so
                // no progress is reported while springing back; confirmSwitch fires before this
                // return starts.
                val returnAnimator = ValueAnimator.ofFloat(rotation, 0f)
                returnAnimator.duration = 300L
                returnAnimator.addUpdateListener { returnAnimation ->
                    rotation = returnAnimation.animatedValue as Float
                }
                rotateListener?.confirmSwitch()
                returnAnimator.start()
            }
        })
        animator.start()
    }

    /**
     * Unlike the switch path, this return goes through setViewRotation, so progress falls back to
     * 0.
     */
    private fun performToOriginPos() {
        val animator = ValueAnimator.ofFloat(rotation, 0f)
        animator.duration = 220L
        animator.addUpdateListener { animation ->
            setViewRotation(animation.animatedValue as Float)
        }

        animator.start()
    }

    private fun showScaleAnim(start: Float, end: Float) {
        firstChild()?.let {
            val animator = ValueAnimator.ofFloat(start, end)
            animator.duration = 200L
            animator.addUpdateListener { animation: ValueAnimator ->
                val scaleValue = animation.animatedValue as Float
                it.scaleX = scaleValue
                it.scaleY = scaleValue
            }
            animator.start()
        }
    }

    fun firstChild(): View? {
        if (childCount == 0) {
            return null
        }
        return getChildAt(0)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!enableTouch) return false
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            val x = event.x
            val y = event.y
            val cx = width / 2
            val cy = height / 2
            val distance = sqrt(((x - cx) * (x - cx) + (y - cy) * (y - cy)).toDouble()).toFloat()
            // A press within 56dp of the center returns false; the layout then receives nothing
            // more from this gesture.
            if (distance <= DensityUtils.dp2px(context, 56f)) {
                return false
            }
            val heightJustify = DensityUtils.dp2px(context, 12f)
            val widthJustify = DensityUtils.dp2px(context, 50f)
            val child = firstChild()
            if (child != null) {
                val bottomJustify = DensityUtils.dp2px(child.context, 60f)
                // Hit area is the child's bounds widened by 50dp on the right, 12dp above and 60dp
                // below, with no widening on the left; with no child, only the center check
                // applies.
                val touchChild = x >= child.left
                        && x <= (child.right + widthJustify)
                        && y >= (child.top - heightJustify)
                        && y <= (child.bottom + bottomJustify)
                Logger2.log(TAG, "distance = $distance touchChild=$touchChild", null)
                if (!touchChild) return false
            }
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                oriX = event.x
                oriY = event.y
                layoutDegree = rotation
                Logger2.log(TAG, "oriX = $oriX , oriY = $oriY", null)
                TouchFeedbackHelper.performFeedback(this)
                showScaleAnim(1f, SCALE)
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                showScaleAnim(SCALE, 1f)
                // Threshold is half the maximum: with maxRotation 54, a release at 27 degrees or
                // less returns to zero.
                if (rotation <= maxRotation / 2) {
                    performToOriginPos()
                } else {
                    TouchFeedbackHelper.performFeedback(this)
                    performSwitchFilterAnim()
                }
            }

            MotionEvent.ACTION_MOVE -> {
                val x = event.x
                val y = event.y

                val originPoint = Point(oriX.toInt(), oriY.toInt())
                val currentPoint = Point(x.toInt(), y.toInt())
                val point = Point(width / 2, height / 2)
                val newAngle = angle(point, originPoint, currentPoint)
                if (!newAngle.isNaN()) {
                    layoutDegree += newAngle
                    if (layoutDegree < minRotation) {
                        layoutDegree = minRotation
                    } else if (layoutDegree > maxRotation) {
                        layoutDegree = maxRotation
                    }
                    // Compares against the value at the last feedback, e.g. 0 -> 11 degrees
                    // triggers it, and 11 -> 20 does not.
                    if (abs(layoutDegree - lastDegree) > 10) {
                        TouchFeedbackHelper.performFeedback(this)
                        lastDegree = layoutDegree
                    }
                    val diffAngle = abs(layoutDegree - rotation)
                    Logger2.log(TAG, "move layoutDegree diff = $diffAngle", null)
                    setViewRotation(layoutDegree)
                }
            }
        }
        return true
    }

    fun setViewRotation(r: Float) {
        rotation = r
        // Ratio stays in 0..1 while rotation is within the clamp; 27 degrees gives 0.5.
        rotateListener?.onRotationProgress(r / maxRotation)
    }

    interface RotateListener {
        fun onRotationProgress(ratio: Float)
        fun confirmSwitch()
    }
}
