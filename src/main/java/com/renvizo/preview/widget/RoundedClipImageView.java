/*
 * Draws an image view with rounded corners by masking its normal drawing inside an offscreen
 * layer. setCornerRadius stores a non-negative radius, and onDraw falls back to plain drawing when
 * the radius is 0 or the view has no size.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundedClipImageView extends AppCompatImageView {

    public final RectF bounds = new RectF();
    public final Paint clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public float cornerRadius;

    public RoundedClipImageView(Context context) {
        super(context);
        initPaint();
    }

    public RoundedClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RoundedClipImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void setCornerRadius(float radius) {
        // Negative radii become 0, so -4 disables rounding; an unchanged value skips the
        // invalidate.
        float newRadius = Math.max(0f, radius);
        if (this.cornerRadius == newRadius) {
            return;
        }
        this.cornerRadius = newRadius;
        invalidate();
    }

    public final void initPaint() {
        clipPaint.setStyle(Paint.Style.FILL);
        clipPaint.setColor(0xFF000000);
        // DST_IN keeps already-drawn pixels only where this paint covers them, so only the paint's
        // alpha matters, and opaque black keeps them fully.
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (cornerRadius <= 0f || getWidth() <= 0 || getHeight() <= 0) {
            super.onDraw(canvas);
            return;
        }

        // The image is drawn into its own layer so the mask below cuts only the image and not
        // whatever lies behind the view; restoreToCount then composites the rounded result.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        bounds.set(0f, 0f, getWidth(), getHeight());
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, clipPaint);
        canvas.restoreToCount(saveCount);
    }
}
