/*
 * Wraps an inflated popup layout whose root is an IndicatorBgLayout. Callers can choose which
 * corner its pointer sits at and receive clicks from two options. Each show method only switches
 * the pointer mode and redraws; the view's visibility and position are left to the caller.
 */
package com.sensetime.community.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.sensetime.community.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class IndicatorPopView(context: Context) : FrameLayout(context) {
    private var mRootLayout: IndicatorBgLayout
    private var mOnPopViewEventListener: OnPopViewEventListener? = null

    init {

        val rootView = LayoutInflater.from(context).inflate(
            R.layout.community_view_pop_window_in_product_list, this
        )
        mRootLayout = rootView.findViewById<IndicatorBgLayout>(R.id.fl_root_layout)!!
        rootView.findViewById<View>(R.id.ll_feedback)!!.setOnClickListener {
            // Feedback reports 1 and uninterested reports 0. A later listener replaces an earlier
            // one, and clicks made with no listener are only tracked.
            mOnPopViewEventListener?.onEventClicked(1)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        rootView.findViewById<View>(R.id.ll_uninterested)!!.setOnClickListener {
            mOnPopViewEventListener?.onEventClicked(0)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    fun showLeftBottom() {
        mRootLayout.changeMode(LEFT_BOTTOM)
    }

    fun showLeftTop() {
        mRootLayout.changeMode(LEFT_TOP)
    }

    fun showRightBottom() {
        mRootLayout.changeMode(RIGHT_BOTTOM)
    }

    fun showRightTop() {
        mRootLayout.changeMode(RIGHT_TOP)
    }

    fun setOnPopViewEventListener(listener: OnPopViewEventListener) {
        mOnPopViewEventListener = listener
    }

    interface OnPopViewEventListener {
        fun onEventClicked(positon: Int)
    }
}
