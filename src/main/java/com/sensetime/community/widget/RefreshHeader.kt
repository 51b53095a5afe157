/*
 * Draws a SmartRefreshLayout header as one circular progress view, 54 density-scaled pixels square
 * and centered horizontally. While pulling, drag progress flows from onMoving into the circle.
 * onStateChanged calls start on each new pull and restores the circle's scale on return to None,
 * and onFinish shrinks the circle after a pause. mState and mFinished are shared between these
 * callbacks so that progress updates stop during refreshing and during the rebound that follows a
 * finish.
 */
package com.sensetime.community.widget

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleComponent
import com.renvizo.common.utils.DensityUtils
import com.sensetime.community.R
import com.scwang.smart.refresh.layout.api.RefreshLayout

class RefreshHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SimpleComponent(context, attrs, defStyleAttr) {

    private val mCircleDiameter: Int
    private val mCircleView: ProgressImageView

    private var mState: RefreshState? = null
    private var mFinished: Boolean = false

    init {
        // 获取自定义属性
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.VMERefreshHeader)
        val refreshPaddingTop =
            typedArray.getDimensionPixelSize(R.styleable.VMERefreshHeader_refreshPaddingTop, 0)
        // When the attribute is absent the bottom padding defaults to DensityUtils.dp(-10f), while
        // the top padding defaults to 0.
        val refreshPaddingBottom =
            typedArray.getDimensionPixelSize(
                R.styleable.VMERefreshHeader_refreshPaddingBottom,
                DensityUtils.dp(-10f)
            )
        setPadding(paddingLeft, refreshPaddingTop, paddingRight, refreshPaddingBottom)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            typedArray.recycle()
        } else {
            typedArray.recycle()
        }
        val metrics = resources.displayMetrics
        // This is density-scaled pixels, used for both width and height: density 3.0 gives 162 px.
        mCircleDiameter = (metrics.density * 54.0f).toInt()

        mCircleView = ProgressImageView(context)
        val lp = RelativeLayout.LayoutParams(mCircleDiameter, mCircleDiameter)
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
        addView(mCircleView, lp)
        mCircleView.background = null
    }

    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        mState = newState
        if (newState === RefreshState.PullDownToRefresh) {
            // Clears the flag set by onFinish, so the next drag drives the progress again.
            mFinished = false
            mCircleView.start()
        } else if (newState === RefreshState.None) {
            // Undoes the zero scale left behind by the shrink animation in onFinish.
            mCircleView.scaleX = 1f
            mCircleView.scaleY = 1f
        }
    }

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, extendHeight: Int) {
    }

    override fun onMoving(
        isDragging: Boolean, percent: Float, offset: Int, height: Int,
        maxDragHeight: Int
    ) {
        if (mState === RefreshState.Refreshing) return
        if (isDragging || !mFinished) {
            // Progress is offset over header height: offset 60 with height 120 gives 0.5, and
            // pulling past the header height gives more than 1.
            mCircleView.setProgress(1f * offset / height)
        }
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        // The shrink starts 500 ms in, half of the delay returned below.
        postDelayed({
            // 缩小隐藏圆形进度，动画结束后停止
            mCircleView.animate().scaleX(0f).scaleY(0f).withEndAction { mCircleView.stop() }
            mFinished = true
        }, 500L)
        return 1000 // 延迟1000毫秒之后再弹回
    }

}
