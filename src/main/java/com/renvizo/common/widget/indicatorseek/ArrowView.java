/*
 * Draws a small filled triangle pointing down, in a color the caller sets through setColor. The
 * constructor builds the triangle path once from the pixel size, and onDraw fills that path with
 * the single paint that setColor updates before it requests a redraw.
 */
package com.renvizo.common.widget.indicatorseek;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.xiaomi.push.DisplayAndGlHelpers;

public class ArrowView extends View {

    public final Paint paint;
    public final int width;
    public final int height;
    public final Path path;

    public ArrowView(Context context) {
        this(context, null);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // DisplayAndGlHelpers.dpToPx result is used as a pixel size; the view always measures to these two values.
        width = DisplayAndGlHelpers.dpToPx(context, 12.0F);
        height = DisplayAndGlHelpers.dpToPx(context, 7.0F);
        // The top edge runs the full width along y = 0 and the apex sits at the bottom center,
        // e.g. at 36 px by 21 px the apex lands at (18, 21).
        path = new Path();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width / 2f, height);
        path.close();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

}
