/*
 * Wraps a drawable loaded from a resource and forwards bounds, drawing, padding, alpha and colour
 * filter to it. If the resource yields no drawable, every call does nothing and padding reports
 * false.
 */
package com.renvizo.preview.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/** Background of a guide popup: the given drawable resource stretched over the popup's bounds. */
class PopBackgroundDrawable(context: Context, resId: Int) : Drawable() {

    /**
     * mutate() gives this wrapper its own drawable state, so alpha and filter set here don't reach
     * other users of the resource.
     */
    private val source: Drawable? = ContextCompat.getDrawable(context, resId)?.mutate()

    override fun onBoundsChange(bounds: Rect) {
        source?.bounds = bounds
    }

    override fun draw(canvas: Canvas) {
        source?.draw(canvas)
    }

    override fun getPadding(padding: Rect): Boolean = source?.getPadding(padding) ?: false

    override fun setAlpha(alpha: Int) {
        source?.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        source?.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
