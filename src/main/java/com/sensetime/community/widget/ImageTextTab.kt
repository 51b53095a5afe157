/*
 * Inflates a three-button bottom bar into this FrameLayout. Each button's click goes to the
 * listener set through setOnEventListener, then is reported to the Sensors Data auto-track helper.
 * Clicks made before any listener is set are only tracked.
 */
package com.sensetime.community.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.sensetime.community.R
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class ImageTextTab @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private var mOnEventListener: OnEventListener? = null

    init {
        val root = LayoutInflater.from(context)
            .inflate(R.layout.community_view_bottom_navigation, this)

        // The !! makes construction throw if the inflated layout lacks any of these three ids.
        root.findViewById<View>(R.id.iv_go_camara)!!.setOnClickListener {
            mOnEventListener?.onCamaraClicked()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        root.findViewById<View>(R.id.iv_go_community)!!.setOnClickListener {
            mOnEventListener?.onHomeClicked()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        root.findViewById<View>(R.id.iv_go_mine)!!.setOnClickListener {
            mOnEventListener?.onUserClicked()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    fun setOnEventListener(listener: OnEventListener) {
        mOnEventListener = listener
    }

    interface OnEventListener {
        fun onCamaraClicked()
        fun onHomeClicked()
        fun onUserClicked()
    }


}
