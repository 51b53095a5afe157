/*
 * Frame layout that fades its children out toward both the left and right edges. Children are
 * drawn into an offscreen layer. A full-size rectangle painted with a horizontal alpha gradient
 * under DST_IN blending then keeps only as much of each pixel as the gradient's alpha at that x.
 * onSizeChanged rebuilds the gradient for the new width, and until one exists children draw
 * unmasked.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

public class FadeMaskLayout extends FrameLayout {

    public final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Width of each fade band: 50dp, converted to pixels once in initMask.
     */
    public int maskWidthPx;
    public LinearGradient fadeGradient;

    public FadeMaskLayout(Context context) {
        super(context);
        initMask(context);
    }

    public FadeMaskLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMask(context);
    }

    public FadeMaskLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMask(context);
    }

    public final void initMask(Context context) {
        setWillNotDraw(false);
        maskWidthPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics()
        );
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        maskPaint.setXfermode(xfermode);
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        // Before the first size change, or after a zero size, there is no gradient and children
        // draw normally.
        if (getWidth() <= 0 || getHeight() <= 0 || fadeGradient == null) {
            super.dispatchDraw(canvas);
            return;
        }

        // The layer limits DST_IN to the children's pixels; without it the mask would also cut
        // into whatever was drawn behind this view.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);

        super.dispatchDraw(canvas);

        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);

        canvas.restoreToCount(saveCount);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            fadeGradient = null;
            return;
        }
        // Stops are clamped to 0..1. With a 500px width and a 150px band (50dp at density 3),
        // ratioLeft is 0.3 and ratioRight 0.7: transparent at x 0, opaque from 150 to 350,
        // transparent again at 500.
        float ratioLeft = Math.max(0f, Math.min(1f, maskWidthPx / (float) w));
        float ratioRight = 1f - ratioLeft;
        ratioRight = Math.max(0f, Math.min(1f, ratioRight));
        fadeGradient = new LinearGradient(
                0, 0, w, 0,
                new int[]{0x00030301, 0xFF030301, 0xFF030301, 0x00030301},
                new float[]{0f, ratioLeft, ratioRight, 1f},
                Shader.TileMode.CLAMP
        );
        maskPaint.setShader(fadeGradient);
    }
}
