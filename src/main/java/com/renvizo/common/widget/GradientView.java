/*
 * Fills the whole view with a shading made by multiplying a vertical linear gradient with a radial
 * gradient. The combined shader is built lazily in onDraw from the current width and height and
 * then kept on the paint. onSizeChanged clears it, so the next draw rebuilds it for the new size.
 */
package com.renvizo.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.renvizo.common.utils.DensityUtils;

public class GradientView extends View {

    public final Paint paint = new Paint();
    public ComposeShader gradientShader;

    public GradientView(Context context) {
        super(context);
    }

    public GradientView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        gradientShader = null;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // The shader is built from the current size and rebuilt after each size change.
        if (gradientShader == null) {
            LinearGradient linearGradient =
                new LinearGradient(0, 0, 0, height, 0x00000000, 0xFF000000, Shader.TileMode.CLAMP);
            float centerX = width / 2f;
            // The radial centre sits 20dp above the bottom edge, with a radius of half the width;
            // for example, a width of 400 gives a centre x of 200 and a radius of 200.
            float centerY = height - DensityUtils.dpToPx(20.0f);
            RadialGradient radialGradient = new RadialGradient(centerX,
                centerY, centerX, 0x00000000, 0xFF000000, Shader.TileMode.CLAMP);
            // With MULTIPLY the alpha values of the two gradients are multiplied, so the result is
            // opaque only where both gradients are opaque.
            gradientShader = new ComposeShader(linearGradient, radialGradient, PorterDuff.Mode.MULTIPLY);
            paint.setShader(gradientShader);
        }
        canvas.drawRect(0, 0, width, height, paint);
    }
}
