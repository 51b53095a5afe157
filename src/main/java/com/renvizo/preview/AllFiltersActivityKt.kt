/*
 * Inflates a popup that shows the given description, measures it against the screen size and shows
 * it through a guide overlay placed above the anchor view. The popup is measured at once so its
 * background bounds and the offsets can use its measured size. The overlay is built inside
 * anchorView.post, so it runs after the anchor has been laid out and its height is known.
 */
package com.renvizo.preview

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.renvizo.common.utils.AppUtils
import com.renvizo.common.utils.ScreenUtils
import com.renvizo.common.utils.dp
import com.renvizo.common.widget.CustomGuideHelper
import com.renvizo.preview.widget.PopBackgroundDrawable

internal fun AllFiltersActivity.showAboutPop(
    anchorView: View,
    desc: String
) {
    val popView =
        LayoutInflater.from(this).inflate(R.layout.preview_exchange_filter_guide, null)
    popView.findViewById<TextView>(R.id.tv_title)!!.text = desc
    popView.background = PopBackgroundDrawable(
        AppUtils.getAppContext(),
        R.drawable.preview_bg_exchange_filter_about_pop
    )
    // AT_MOST with the screen size lets the popup wrap its content but never grow wider or taller
    // than the screen, which gives measuredWidth and measuredHeight for the bounds and offsets
    // below.
    popView.measure(
        View.MeasureSpec.makeMeasureSpec(
            ScreenUtils.getScreenWidth(),
            View.MeasureSpec.AT_MOST
        ),
        View.MeasureSpec.makeMeasureSpec(
            ScreenUtils.getScreenHeight(),
            View.MeasureSpec.AT_MOST
        )
    )
    // The background is sized by hand because the view has not been laid out yet when it is handed
    // to the overlay.
    popView.background?.setBounds(0, 0, popView.measuredWidth, popView.measuredHeight)
    // An empty listener keeps taps on the popup from reaching the overlay below it.
    popView.setOnClickListener {
        // 消费点击事件
    }
    // Posting defers the overlay until after the anchor's layout pass, so anchorView.height is not
    // still zero.
    anchorView.post {
        val customGuideHelper = CustomGuideHelper(this, null)
        val height = popView.measuredHeight
        val x = -popView.measuredWidth / 2

        val anchorLocation = IntArray(2)
        anchorView.getLocationOnScreen(anchorLocation)

        val mConfig = CustomGuideHelper.GuideConfig().apply {
            this.targetView = anchorView
            this.overlayColor = this@showAboutPop.resources.getColor(R.color.common_black_80)
            this.customView = popView
            this.dismissAnimated = true
            this.roundRect = false
            this.dismissOnBackPress = false
            this.clampToBounds = false
            this.passThroughTouches = false
            // Shifting left by half the popup width centres it horizontally, e.g. a 200 px wide
            // popup gets offsetX -100.
            this.offsetX = x

            //显示在上方
            this.offsetY = -height / 2 - anchorView.height / 2 + 5f.dp
        }

        customGuideHelper.showGuide(mConfig)
    }
}
