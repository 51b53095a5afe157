/*
 * Inflates a three-button bottom bar and forwards each button's click to one OnEventListener
 * method (camera, home, user). Clicks before a listener is set are ignored.
 */
package com.sensetime.community.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.sensetime.community.R

class CommunityBottomNavigation @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    /**
     * Only one listener is kept; a new call replaces the old one.
     */
    private var mOnEventListener: OnEventListener? = null

    init {
        val contentView: View =
            LayoutInflater.from(context).inflate(R.layout.community_view_bottom_navigation, this)

        // The layout is inflated straight into this view, so the buttons are found through the
        // returned root.
        contentView.findViewById<View>(R.id.iv_go_camara)!!.setOnClickListener {
            mOnEventListener?.onCamaraClicked()
        }

        contentView.findViewById<View>(R.id.iv_go_community)!!.setOnClickListener {
            mOnEventListener?.onHomeClicked()
        }

        contentView.findViewById<View>(R.id.iv_go_mine)!!.setOnClickListener {
            mOnEventListener?.onUserClicked()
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
