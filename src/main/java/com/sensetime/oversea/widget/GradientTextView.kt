/*
 * Paints a text view's glyphs with a horizontal four-colour gradient by putting a shader on its
 * paint after each layout that changes its bounds, so the gradient always spans the current width.
 */
package com.sensetime.oversea.widget

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import kotlin.jvm.JvmOverloads

class GradientTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private val gradientColors = intArrayOf(
        Color.parseColor("#F68A3C"),
        Color.parseColor("#F7ED3B"),
        Color.parseColor("#F6F23C"),
        Color.parseColor("#82F042")
    )

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed){
            // With null positions the four colours sit evenly at 0, 1/3, 2/3 and the full width,
            // and CLAMP holds the end colours beyond that.
            paint.shader = LinearGradient(0f, 0f, width.toFloat(), 0f, gradientColors, null, Shader.TileMode.CLAMP)
        }
    }
}
