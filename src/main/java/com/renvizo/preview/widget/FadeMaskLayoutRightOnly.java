/*
 * Frame layout that fades only the right edge of its children. It uses the same offscreen layer
 * and DST_IN gradient mask as the two-sided layout. updateGradient rebuilds the gradient on every
 * size change and whenever setMaskWidthDp changes the band width. Until a gradient exists,
 * children draw unmasked.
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

public class FadeMaskLayoutRightOnly extends FrameLayout {

    public final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int maskWidthPx;
    public LinearGradient fadeGradient;

    public FadeMaskLayoutRightOnly(Context context) {
        super(context);
        initMask(context);
    }

    public FadeMaskLayoutRightOnly(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMask(context);
    }

    public FadeMaskLayoutRightOnly(Context context, AttributeSet attrs, int defStyleAttr) {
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
        if (getWidth() <= 0 || getHeight() <= 0 || fadeGradient == null) {
            super.dispatchDraw(canvas);
            return;
        }

        // The offscreen layer keeps the DST_IN mask from erasing content drawn behind this view.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);

        super.dispatchDraw(canvas);

        canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);

        canvas.restoreToCount(saveCount);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateGradient(w, h);
    }

    public final void updateGradient(int w, int h) {
        // A zero or negative size drops the gradient, so dispatchDraw falls back to unmasked
        // drawing.
        if (w <= 0 || h <= 0) {
            fadeGradient = null;
            return;
        }
        // Only the right stop is used; the left ratio exists only to derive it.
        float ratioLeftLocal  = Math.max(0f, Math.min(1f, maskWidthPx / (float) w));
        float ratioRightLocal = 1f - ratioLeftLocal;
        ratioRightLocal = Math.max(0f, Math.min(1f, ratioRightLocal));
        // With a 500px width and a 150px band, the stops are 0, 0.7 and 1: opaque up to x 350,
        // then fading to transparent at 500. A band wider than the view clamps the stop to 0, so
        // the fade spans the whole width.
        fadeGradient = new LinearGradient(
                0, 0, w, 0,
                new int[]{0xFF030301, 0xFF030301, 0x00030301},
                new float[]{0f, ratioRightLocal, 1f},
                Shader.TileMode.CLAMP
        );
        maskPaint.setShader(fadeGradient);
    }

    public void setMaskWidthDp(float dp) {
        maskWidthPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics()
        );
        // Before layout the width is 0, so the gradient is cleared here; onSizeChanged rebuilds it
        // with the new band width once the view has a size.
        updateGradient(getWidth(), getHeight());
        invalidate();
    }
}
