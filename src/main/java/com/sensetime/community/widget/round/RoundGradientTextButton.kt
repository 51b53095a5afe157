/*
 * A centered GradientTextView whose background is a RoundButtonDrawable built from its XML
 * attributes, and which implements IRound by forwarding each setter to that drawable.
 */
package com.sensetime.community.widget.round

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import com.renvizo.common.utils.DensityUtils
import com.sensetime.community.widget.GradientTextView

class RoundGradientTextButton @JvmOverloads constructor(
    context: Context,
    attrs:AttributeSet?=null,
    defStyleAttr:Int=0
): GradientTextView(context, attrs, defStyleAttr), IRound {

    /**
     * Stays null when the view is created without attributes, and then every IRound setter does
     * nothing.
     */
    private var mRoundButtonDrawable: RoundButtonDrawable? = null

    init {
        if (attrs != null) {
            mRoundButtonDrawable = RoundButtonDrawable.fromAttrs(context, attrs)
            background = mRoundButtonDrawable
        }
        // Applied whether or not attributes were supplied.
        gravity = Gravity.CENTER
    }

    override fun setRoundBackgroundColor(color: Int) {
        mRoundButtonDrawable?.setColor(color)
    }

    override fun setRoundBackgroundGradientColor(colors: Array<Int>, orientation: GradientDrawable.Orientation) {
        mRoundButtonDrawable?.apply {
            this.colors = colors.toIntArray()
            this.orientation = orientation
        }
    }

    override fun setStroke(dp: Float, color: Int) {
        // The stroke width is converted from dp to pixels here, because the drawable expects
        // pixels.
        mRoundButtonDrawable?.setStroke(DensityUtils.dp2px(context, dp), color)
    }

}
