/*
 * Acts as a SmartRefreshLayout pull-down header that shows a progress circle and a large gradient
 * image, both driven by the drag offset. onMoving turns each offset into circle progress, position
 * and opacity, shifts the image, and forwards the values to an optional OnMoveListener.
 * onStateChanged records the state that gates those updates. onFinish hides the circle after 200
 * ms and sets a finished flag. That flag blocks non-drag updates until the None state restores
 * every transform.
 */
package com.sensetime.community.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import com.scwang.smart.refresh.layout.simple.SimpleComponent
import com.scwang.smart.refresh.layout.util.SmartUtil
import com.renvizo.common.utils.ScreenUtils2
import com.sensetime.community.R
import kotlin.math.abs
import kotlin.math.min

/**
 * Material 风格头部
 */
class MaterialHeader @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : SimpleComponent(context, attrs, 0), RefreshHeader {

    private var mCircleView: ProgressImageView
    private var mFadeView: ImageView
    private var mFinished = false
    private var mHeadHeight = 0
    private var mState: RefreshState? = null
    override fun onFinish(layout: RefreshLayout, success: Boolean): Int {
        // After the same 200 ms, the circle stops, shrinks to zero scale, the image snaps back and
        // the listener hears onFinish with duration 200.
        postDelayed({
            mCircleView.stop()
            mCircleView.animate().scaleX(0f).scaleY(0f)
            mFinished = true
            mFadeView.translationY = 0f
            mOnMoveListener?.onFinish(200, success)
        }, 200)
        return 200 //延迟200毫秒之后再弹回
    }

    /**
     * Passes false for translating the content with this header. Only in the layout editor is a
     * centre offset for the circle set, at half the header height.
     */
    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {
        kernel.requestDefaultTranslationContentFor(this, false)
        if (isInEditMode) {
            mHeadHeight = height / 2
        }

    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (childCount == 0) return
        val width = getMeasuredWidth()
        val stroke = mCircleView.getMeasuredWidth()
        val diameter = mCircleView.getMeasuredHeight()
        val offset = mHeadHeight
        if (isInEditMode && offset > 0) {
            mCircleView.layout(
                width / 2 - stroke / 2,
                offset - diameter / 2,
                width / 2 + stroke / 2,
                offset - diameter / 2 + diameter
            )
            mCircleView.alpha = 1f
            mCircleView.visibility = VISIBLE
        } else {
            // Outside the editor the circle is centred horizontally and sits entirely above the
            // top edge, so it appears only through the translationY set in onMoving. Example:
            // width 1080 and diameter 180 give left 450, right 630, top -180.
            mCircleView.layout(
                width / 2 - stroke / 2,
                -diameter,
                width / 2 + stroke / 2,
                0
            )
        }
        // The image keeps fixed negative offsets, so it starts above and left of the header.
        mFadeView.layout(
            mFadeViewTransX,
            mFadeViewTransY,
            mFadeViewTransX + mFadeView.measuredWidth,
            mFadeViewTransY + mFadeView.measuredHeight
        )
    }

    /**
     * Takes the given sizes as they are and measures both children at exact sizes computed in
     * init.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            MeasureSpec.getSize(heightMeasureSpec)
        )
        mCircleView.measure(
            MeasureSpec.makeMeasureSpec(mCircleDiameter, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(mCircleDiameter, MeasureSpec.EXACTLY)
        )
        mFadeView.measure(
            MeasureSpec.makeMeasureSpec(mFadeViewWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(mFadeViewHeight, MeasureSpec.EXACTLY)
        )
    }

    override fun onMoving(
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        height: Int,
        maxDragHeight: Int
    ) {
        // While refreshing, the spinning circle is left alone. After a finish, only drags update
        // it. Progress is offset over height, for example 150 of 300 gives 0.5.
        val state = mState
        if (state == RefreshState.Refreshing) {
            return
        }
        if (!isDragging && mFinished) {
            return
        }
        if (state != RefreshState.Refreshing) {
            mCircleView.setProgress(1f * offset / height)
        }

        // With diameter 180, offset 60 moves the circle down 120. Offset 300 gives min(600, 480) =
        // 480, so from offset 180 on its top tracks the offset. Opacity reaches 1 at offset 45.
        mCircleView.translationY = min(2 * offset, mCircleDiameter + offset).toFloat()
        mCircleView.alpha = min(1f, 4f * offset / mCircleDiameter)
        mFadeView.translationY = offset.toFloat()
        mOnMoveListener?.onMove(isDragging, percent, offset, height, maxDragHeight)
    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
        mCircleView.start()
    }

    /**
     * The stored state gates onMoving. None clears the finished flag and restores the circle and
     * image, so the next pull starts fresh.
     */
    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        mState = newState
        when (newState) {
            RefreshState.None -> {
                mFinished = false
                mCircleView.visibility = View.VISIBLE
                mCircleView.translationY = 0f
                mCircleView.scaleX = 1f
                mCircleView.scaleY = 1f
                mFadeView.translationY = 0f
            }
            else -> {

            }
        }
    }

    fun setOnMoveListener(listener: OnMoveListener) {
        mOnMoveListener = listener
    }

    private var mOnMoveListener: OnMoveListener? = null
    private var mCircleDiameter = 0
    private var mFadeViewHeight = 0
    private var mFadeViewTransX = 0
    private var mFadeViewWidth = 0
    private var mFadeViewTransY = 0

    companion object {
        /**
         * The circle diameter is in dp; init multiplies it by the screen density.
         */
        private const val CIRCLE_DIAMETER = 60
    }

    init {
        mSpinnerStyle = SpinnerStyle.MatchLayout
        setMinimumHeight(SmartUtil.dp2px(100f))
        mCircleView = ProgressImageView(context)

        mFadeView = ImageView(context).apply {
            setBackgroundResource(R.drawable.comunity_bg_gradenit_mine_drag_header)
        }



        // The image is added first, so the circle draws over it.
        this.addView(mFadeView)
        this.addView(mCircleView)
        val metrics = resources.displayMetrics
        mCircleDiameter = (CIRCLE_DIAMETER * metrics.density).toInt()

        mFadeViewHeight = (477.6923f * metrics.density).toInt()
        mFadeViewTransX = (-37.153847f * metrics.density).toInt()
        // The width adds the left shift, so the image still reaches the screen's right edge. At
        // density 3 the shift is -111 and the width is 1191 on a 1080 screen. The vertical offset
        // is -636 after toInt truncates.
        mFadeViewWidth = ScreenUtils2.getScreenWidth() + abs(mFadeViewTransX)
        mFadeViewTransY =
            (-200 * 1.0615385f * metrics.density).toInt()
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.width = mFadeViewWidth
        layoutParams.height = mFadeViewHeight
        mFadeView.layoutParams = layoutParams
    }

    /**
     * onMove receives onMoving's arguments unchanged, and onFinish always receives 200.
     */
    interface OnMoveListener {
        fun onMove(
            isDragging: Boolean,
            percent: Float,
            offset: Int,
            height: Int,
            maxDragHeight: Int
        )

        fun onFinish(duration: Int, success: Boolean)
    }
}
