/*
 * Paints the text with an optional linear gradient whose direction comes from an angle in degrees
 * and whose length is a multiple of the view width. Any change to the flag, colors, angle, scale
 * or size rebuilds the shader on the text paint and invalidates the view. Disabling the gradient,
 * or a width of zero, removes the shader.
 */
package com.renvizo.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class GradientTextView extends AppCompatTextView {
    public static final int DEFAULT_START_COLOR = Color.parseColor("#AC500A");
    public static final int DEFAULT_END_COLOR = Color.parseColor("#462404");
    public boolean gradientEnabled;
    public int startColor = DEFAULT_START_COLOR;
    public int endColor = DEFAULT_END_COLOR;
    public float gradientAngle;
    /**
     * Multiplier on the view width for the gradient length; 1 spans exactly the width.
     */
    public float gradientScale = 1.0f;

    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void updateShader() {
        if (gradientEnabled && getWidth() > 0) {
            // 梯度长度 = 控件宽度的 gradientScale 倍；超出部分 TileMode.CLAMP 自动钳位为 endColor。
            float length = getWidth() * gradientScale;
            double radians = Math.toRadians(gradientAngle);
            float x1 = 0f;
            float y1 = 0f;
            // The endpoint lies length pixels from the origin along the angle. For example, width
            // 200, scale 1.5 and angle 0 give (300, 0), so at the right edge the color is two
            // thirds of the way to endColor. An angle of 90 points straight down, because canvas y
            // grows downward.
            float x2 = (float) (length * Math.cos(radians));
            float y2 = (float) (length * Math.sin(radians));
            LinearGradient shader = new LinearGradient(x1, y1, x2, y2, startColor, endColor, Shader.TileMode.CLAMP);
            getPaint().setShader(shader);
        } else {
            getPaint().setShader(null);
        }
        invalidate();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient length depends on the width, so it is rebuilt on every resize. Before the
        // first layout the width is 0, and no shader is set.
        updateShader();
    }

    public void setGradientEnabled(boolean enabled) {
        // An unchanged value returns early, skipping the shader rebuild and redraw.
        if (this.gradientEnabled == enabled) {
            return;
        }
        this.gradientEnabled = enabled;
        updateShader();
    }

    public void setGradientStyle(int startColor, int endColor, float angle, float scale) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.gradientAngle = angle;
        this.gradientScale = scale;
        updateShader();
    }
}
