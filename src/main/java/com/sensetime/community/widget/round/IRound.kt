/*
 * Lets callers restyle a rounded view's background fill, gradient and border at runtime.
 */
package com.sensetime.community.widget.round

import android.graphics.drawable.GradientDrawable

interface IRound {

    fun setRoundBackgroundColor(color: Int)

    fun setRoundBackgroundGradientColor(colors: Array<Int>, orientation: GradientDrawable.Orientation)

    fun setStroke(dp: Float, color: Int)

}
