/*
 * A text view that fades in a white rounded overlay over its whole area on press and fades it out
 * on release before delivering the click. onTouchEvent creates one ValueAnimator when first needed
 * and swaps its end listener for each gesture. onFadeUpdate turns the animated value into the
 * overlay paint's alpha, and onDraw paints the overlay while an animator exists. The click comes
 * from an animator end callback rather than from the touch itself, and performClick drops it
 * unless the finger lifted inside the view.
 */
package com.sensetime.community.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import com.sensetime.community.R

/**
 * 点击渐隐效果View(TextView)
 */
open class FadeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {


    /**
     * 默认绘制区域画笔颜色的透明度 48%，画笔颜色固定为白色
     */
    open val mOriginAlpha = 0.48f
    private val mRectF = RectF()
    private var mAnim: ValueAnimator? = null

    private val mColorPaint = Paint()

    private val mRadius: Float
    private val mAnimDuration = 200L
    private var mIsTouchUp: Boolean = false
    private var mIsTouchInView: Boolean = false
    private var mEnableFadeAnim = true

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FadeTextView)
        mRadius = typedArray.getDimension(R.styleable.FadeTextView_fadeViewRadius, 0f)
        mEnableFadeAnim = typedArray.getBoolean(R.styleable.FadeTextView_enableFadeAnim, true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            typedArray.recycle()
        else {
            typedArray.recycle()
        }
    }

    private fun onFadeUpdate(view: FadeTextView, valueAnimator: ValueAnimator) {
        // Example: with mOriginAlpha 0.48 the peak is 0.48*255 = 122.4, so an animated value of
        // 0.5 gives overlay alpha (61.2).toInt() = 61.
        val alpha = view.mOriginAlpha * 255
        view.mColorPaint.color = Color.argb((alpha * (valueAnimator.animatedValue as Float)).toInt(), 255, 255, 255)
        view.postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // mAnim is cleared after a finished fade-out, so a view at rest draws no overlay.
        if (mAnim != null) {
            // A zero radius attribute falls back to the full rect height, which rounds the ends as
            // far as the rect allows.
            val radius = if (mRadius == 0f) mRectF.height() else mRadius
            canvas.drawRoundRect(mRectF, radius, radius, mColorPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {

        // Returns early without calling super when the view is disabled or the fade is turned off.
        if (!isEnabled || !mEnableFadeAnim) return isEnabled
        val action = event?.action
        kotlin.run outer@{
            when (action) {

                MotionEvent.ACTION_DOWN -> {
                    mIsTouchUp = false
                    // The rect is captured from the measured size at press time and is reused on
                    // release for the inside test.
                    mRectF.set(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
                    if (mAnim == null) {
                        mAnim = (ValueAnimator.ofFloat(0f, 1f)).apply {
                            duration = mAnimDuration
                            addUpdateListener { valueAnimator ->
                                onFadeUpdate(this@FadeTextView, valueAnimator)
                            }
                        }
                    }

                    // This replaces the previous gesture's end listener; the update listener added
                    // at creation stays because removeAllListeners does not remove update
                    // listeners.
                    with(mAnim!!) {
                        removeAllListeners()
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(editorAnimator: Animator) {
                            }

                            override fun onAnimationEnd(editorAnimator: Animator) {
                                // Reached when the finger lifted before the fade-in finished: the
                                // click fires at once and the overlay is cleared with no fade-out.
                                if (mIsTouchUp) {
                                    // 非走完渐显就抬起手，则在渐显结束后执行点击事件，同时要把颜色还原
                                    performClick()
                                    mColorPaint.color = Color.TRANSPARENT
                                    postInvalidate()
                                }
                            }

                            override fun onAnimationCancel(animator: Animator) {}
                            override fun onAnimationRepeat(animator: Animator) {}
                        })
                        start()
                    }
                }

                MotionEvent.ACTION_UP -> {
                    mIsTouchUp = true
                    mIsTouchInView = mRectF.contains(event!!.x, event.y)
                    // Only a fully faded-in overlay is reversed here; a release during the fade-in
                    // is handled by the press listener above.
                    if (mAnim != null && mAnim!!.animatedFraction == 1f) {
                        with(mAnim!!) {
                            removeAllListeners()
                            addListener(object : Animator.AnimatorListener {
                                override fun onAnimationStart(animator: Animator) {
                                }

                                override fun onAnimationEnd(animator: Animator) {
                                    // Clearing mAnim stops the overlay drawing, and the next press
                                    // builds a fresh animator.
                                    mAnim = null
                                    // 渐隐结束后执行点击事件
                                    performClick()
                                }

                                override fun onAnimationCancel(animator: Animator) {}
                                override fun onAnimationRepeat(animator: Animator) {}
                            })
                            reverse()
                        }
                    }
                    return@outer
                }
                MotionEvent.ACTION_CANCEL -> {
                    // Fades back out without a click, because the press listener only clicks when
                    // mIsTouchUp is set.
                    mAnim?.reverse()
                    return@outer
                }
                else -> {
                    return@outer
                }
            }
        }
        return isEnabled
    }

    // 非点击本view或手指移出当前区域，都不执行点击事件
    override fun performClick(): Boolean {
        // mIsTouchInView changes only on ACTION_UP, so a call made before any touch returns false.
        return if (mIsTouchInView) super.performClick() else false
    }

    override fun setEnabled(enabled: Boolean) {
        if (enabled) {
            alpha = 1f
        } else {
            // A subclass that overrides mOriginAlpha changes both the overlay peak and this
            // disabled dimming.
            alpha = mOriginAlpha
        }
        super.setEnabled(enabled)
    }
}
