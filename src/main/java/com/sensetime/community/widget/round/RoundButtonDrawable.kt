/*
 * Builds a GradientDrawable from the RoundButton styleable attributes and can keep its corners
 * fully rounded as its size changes. fromAttrs reads the attributes and picks between a uniform
 * radius, per-corner radii and auto-fit. It layers a gradient over the solid fill only when both
 * gradient colors are declared. Auto-fit is applied later, in onBoundsChange, each time the bounds
 * change.
 */
package com.sensetime.community.widget.round

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import com.sensetime.community.R
import kotlin.math.min

class RoundButtonDrawable : GradientDrawable() {

    /**
     * When true, each bounds change recomputes the corner radius from the new size. fromAttrs sets
     * it only when no radius of any kind was given.
     */
    var autoFitRadius = false
    public override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        if (autoFitRadius) {
            // Half the shorter side makes the short ends fully round, e.g. bounds 200x60 give a
            // radius of 30f.
            cornerRadius = min(bounds.width(), bounds.height()) / 2f
        }
    }

    companion object {

        /**
         * Every attribute is read before recycle; the drawable is then configured only from these
         * local values.
         */
        fun fromAttrs(context: Context, attrs: AttributeSet): RoundButtonDrawable {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundButton)
            val backgroundColorList =
                typedArray.getColorStateList(R.styleable.RoundButton_round_backgroundColor)
            val borderColor =
                typedArray.getColorStateList(R.styleable.RoundButton_round_borderColor)
            val borderWidth =
                typedArray.getDimensionPixelSize(R.styleable.RoundButton_round_borderWidth, 0)
            val autoFitRadius =
                typedArray.getBoolean(R.styleable.RoundButton_round_autoFitRadius, true)
            val radius =
                typedArray.getDimensionPixelSize(R.styleable.RoundButton_round_radius, 0)
            val radiusTopLeft =
                typedArray.getDimensionPixelSize(R.styleable.RoundButton_round_radiusTopLeft, 0)
            val radiusTopRight =
                typedArray.getDimensionPixelSize(R.styleable.RoundButton_round_radiusTopRight, 0)
            val radiusBottomLeft =
                typedArray.getDimensionPixelSize(R.styleable.RoundButton_round_radiusBottomLeft, 0)
            val radiusBottomRight =
                typedArray.getDimensionPixelSize(R.styleable.RoundButton_round_radiusBottomRight, 0)
            val gradientStartColor =
                typedArray.getColor(R.styleable.RoundButton_round_gradient_start_color, 0)
            val gradientEndColor =
                typedArray.getColor(R.styleable.RoundButton_round_gradient_end_color, 0)
            // getColor falls back to 0 for unset attributes, so hasValue is what tells a declared
            // color from a missing one; a single declared color gives no gradient.
            val gradientColors = if (typedArray.hasValue(R.styleable.RoundButton_round_gradient_start_color)
                && typedArray.hasValue(R.styleable.RoundButton_round_gradient_end_color)) {
                intArrayOf(gradientStartColor, gradientEndColor)
            } else null
            val gradientOrientation =
                typedArray.getInt(R.styleable.RoundButton_round_gradient_orientation, 0)
            typedArray.recycle()

            return RoundButtonDrawable().also {
                it.setColor(backgroundColorList)
                it.setStroke(borderWidth, borderColor)
                // Any positive per-corner radius switches to cornerRadii, and any corners left
                // unset there stay square.
                if (radiusTopLeft <= 0 && radiusTopRight <= 0 && radiusBottomLeft <= 0 && radiusBottomRight <= 0) {
                    it.cornerRadius = radius.toFloat()
                    // An explicit positive radius wins over auto-fit, so the fixed value is not
                    // overwritten in onBoundsChange.
                    if (radius <= 0) {
                        it.autoFitRadius = autoFitRadius
                    }
                } else {
                    // cornerRadii takes eight values, an x/y pair per corner in the order
                    // top-left, top-right, bottom-right, bottom-left, hence each radius appears
                    // twice.
                    val cornerRadiusArray = intArrayOf(
                        radiusTopLeft,
                        radiusTopLeft,
                        radiusTopRight,
                        radiusTopRight,
                        radiusBottomRight,
                        radiusBottomRight,
                        radiusBottomLeft,
                        radiusBottomLeft,
                    )
                    val floatArray = FloatArray(8)
                    cornerRadiusArray.forEachIndexed { index, value ->
                        floatArray[index] = value.toFloat()
                    }
                    it.cornerRadii = floatArray
                }
                // Set after setColor, so the gradient colors take over the fill.
                if (gradientColors != null) {
                    it.colors = gradientColors
                    // The integer attribute is used as an index into the Orientation enum and must
                    // lie in 0..7; the default 0 selects TOP_BOTTOM.
                    it.orientation = GradientDrawable.Orientation.values()[gradientOrientation]
                }
            }
        }

    }

}
