/*
 * Makes text look heavier than regular without a bold font, by drawing each glyph filled and also
 * stroked with a thin outline.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class MediumBoldTextView extends AppCompatTextView {

    public final float strokeWidth;

    public MediumBoldTextView(Context context) {
        super(context);
        strokeWidth = 0.9f;
    }

    public MediumBoldTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = 0.9f;
    }

    public MediumBoldTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The three-argument constructor uses a 1 px stroke; the other two use 0.9 px.
        strokeWidth = 1f;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        // The style is reapplied on every draw, before TextView paints the text with this same
        // paint.
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        super.onDraw(canvas);
    }
}
