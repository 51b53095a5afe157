/*
 * Paints a TextView's text with a two-color linear gradient shader. The gradient's endpoints are
 * stored as fractions of the view's size. onSizeChanged turns those fractions into pixels and
 * installs the shader on the text paint. setGradientColors and setGradientDirection rebuild the
 * shader the same way once the view has a size, then invalidate to redraw. Colors set before
 * layout are kept and used at the next size change.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class GradientTextView extends AppCompatTextView {

    public LinearGradient gradient;
    public int startColor = Color.parseColor("#FFE3C6"); // 浅金色
    public int endColor = Color.parseColor("#D8A775"); // 深金色
    /**
     * Direction endpoints as fractions of width and height. The default (0,0) to (1,0) runs left
     * to right, so at 200 by 50 px the gradient spans x 0 to 200 along y 0.
     */
    private float dirStartX = 0f, dirStartY = 0f, dirEndX = 1f, dirEndY = 0f;

    public GradientTextView(Context context) {
        super(context);
        init();
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient must be rebuilt on every size change because its points are scaled to the size in
        // pixels; with CLAMP, text beyond that width keeps the end color.
        gradient = new LinearGradient(dirStartX * w, dirStartY * h, dirEndX * w, dirEndY * h,
                startColor, endColor, 
                Shader.TileMode.CLAMP);
        getPaint().setShader(gradient);
    }

    public void setGradientColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        // Before the first layout the width is 0, so only the fields change and onSizeChanged
        // builds the shader later with these colors.
        if (getWidth() > 0) {
            gradient = new LinearGradient(dirStartX * getWidth(), dirStartY * getHeight(),
                    dirEndX * getWidth(), dirEndY * getHeight(),
                    startColor, endColor, 
                    Shader.TileMode.CLAMP);
            getPaint().setShader(gradient);
            invalidate();
        }
    }

    public void setGradientDirection(float startX, float startY, float endX, float endY) {
        // The direction is stored only when both sizes are nonzero; a call made before layout
        // changes nothing and the previous direction stays in effect.
        if (getWidth() > 0 && getHeight() > 0) {
            dirStartX = startX;
            dirStartY = startY;
            dirEndX = endX;
            dirEndY = endY;
            gradient = new LinearGradient(
                    startX * getWidth(), startY * getHeight(),
                    endX * getWidth(), endY * getHeight(),
                    startColor, endColor, 
                    Shader.TileMode.CLAMP);
            getPaint().setShader(gradient);
            invalidate();
        }
    }
}
