/*
 * Draws a circular progress indicator. A full ring is painted in the ring colour, and an arc in
 * the progress colour is painted over it, clockwise from the top, sweeping progress / max of 360
 * degrees. onMeasure stores the measured width as the diameter, and onDraw uses that one value for
 * both axes, so the width alone sets the ring's size. Stroke width and both colours are read once
 * from XML attributes in the constructor.
 */
package com.renvizo.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renvizo.common.R;

import logging.AppLogger;

public class CircleProgressView extends View {

    public final Paint paint;
    /**
     * Measured width in pixels, written by onMeasure; it stays 0 until the first measure pass.
     */
    public float diameter;
    public final RectF arcRect;
    /**
     * Uses the same units as max; the arc's sweep is 360 * progress / max degrees.
     */
    public float progress;
    public int max;
    public final float ringWidth;
    public final int progressColor;
    public final int ringColor;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progress = 0f;
        max = 100;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        arcRect = new RectF();

        TypedArray attr = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CircleProgressView, 0, 0);
        // getDimension returns pixels; without the attribute the stroke is 10 pixels wide.
        ringWidth = attr.getDimension(R.styleable.CircleProgressView_ring_width, 10f);
        progressColor = attr.getColor(R.styleable.CircleProgressView_progress_color,
                getContext().getResources().getColor(R.color.common_theme_color));
        ringColor = attr.getColor(R.styleable.CircleProgressView_ring_color, Color.parseColor("#40D6FF31"));
        attr.recycle();

    }

    public void setMax(int max) {
        // Does not invalidate, so a new max shows only on the next redraw, such as the one
        // setProgress triggers.
        this.max = max;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(ringColor);
        // The radius is inset by half the stroke because the stroke is centred on the path. With
        // diameter 100 and ring width 10, the circle sits at (50, 50) with radius 45, so its outer
        // edge meets the view edge.
        canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f - ringWidth / 2f, paint);
        paint.setColor(progressColor);
        // Uses the same half-stroke inset as the circle, so the arc lies exactly on the ring; with
        // diameter 100 and ring width 10 the box is (5, 5, 95, 95).
        arcRect.set(ringWidth / 2f, ringWidth / 2f, diameter - ringWidth / 2f, diameter - ringWidth / 2f);
        // A start angle of -90 is twelve o'clock. With progress 25 and max 100 the sweep is 360 *
        // 25 / 100 = 90 degrees, a quarter turn clockwise.
        canvas.drawArc(arcRect, -90, 360f * progress / max, false, paint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        diameter = getMeasuredWidth();
        AppLogger.info("CircleProgressView", "onMeasure mCircleWidth:" + diameter + ",30dp = "
                + 30f * getResources().getDisplayMetrics().density, null);
    }
}
