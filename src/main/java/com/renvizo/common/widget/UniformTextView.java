/*
 * Text view whose missing dim colors are taken from the primary and secondary colors at 60% of
 * their alpha. A dim color is filled in only while it is 0 and its source color is non-zero.
 */
package com.renvizo.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;

public class UniformTextView extends RTextView {
    public UniformTextView(Context context) {
        super(context);
    }

    public UniformTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void fillDimColors() {
        if (primaryDimColor == 0 && primaryColor != 0) {
            primaryDimColor = adjustAlpha(primaryColor);
        }

        if (secondaryDimColor == 0 && secondaryColor != 0) {
            secondaryDimColor = adjustAlpha(secondaryColor);
        }
    }

    public static int adjustAlpha(@ColorInt int color) {
        // Only the alpha changes: each RGB channel is divided by 255 and rounded back to the same
        // value. Example: alpha 255 becomes floor(153 + 0.5) = 153.
        float alpha = Color.alpha(color) * 0.6f / 255.0f;
        float red = Color.red(color) / 255.0f;
        float green = Color.green(color) / 255.0f;
        float blue = Color.blue(color) / 255.0f;

        alpha = (float) Math.floor(alpha * 255.0f + 0.5f);
        red = (float) Math.floor(red * 255.0f + 0.5f);
        green = (float) Math.floor(green * 255.0f + 0.5f);
        blue = (float) Math.floor(blue * 255.0f + 0.5f);

        return (int) alpha << 24 | (int) red << 16 | (int) green << 8 | (int) blue;
    }
}
