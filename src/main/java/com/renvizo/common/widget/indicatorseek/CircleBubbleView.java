/*
 * Draws a bubble shape with a text label over it: onDraw fills bubblePath in bubbleColor, then
 * reuses the same paint in textColor for the label, and setProgress swaps the label and redraws.
 * The public fields must be set before drawing, since onDraw uses paint and bubblePath directly.
 */
package com.renvizo.common.widget.indicatorseek;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class CircleBubbleView extends View {

    public Paint paint;
    public float width;
    public float height;
    public Path bubblePath;
    public float textSize;
    public String text;
    public int bubbleColor;
    public int textColor;

    public CircleBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int) width, (int) height);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        paint.setColor(bubbleColor);
        canvas.drawPath(bubblePath, paint);
        paint.setColor(textColor);
        // The baseline sits a quarter of the text size below the vertical center, e.g. height 40
        // and textSize 16 give y = 24.
        canvas.drawText(text, width / 2f, height / 2f + textSize / 4f, paint);
    }

    public void setProgress(String text) {
        this.text = text;
        invalidate();
    }
}
