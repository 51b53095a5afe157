/*
 * Draws outlined text by keeping a second text view that paints the same text with a stroke-style
 * paint in the stroke color, under this view's normal fill. Each measure copies this view's text
 * and pixel size to the copy. Layout, layout params and typeface are forwarded so both sets of
 * glyphs line up. setText runs a registered callback when the text actually changes, except on the
 * first call.
 */
package com.renvizo.preview.widget;

import logging.Logger2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.renvizo.preview.R;

public class StrokeTextView extends AppCompatTextView {
    /**
     * The first setText, including the one the superclass constructor makes while applying
     * attributes, only clears this flag and never runs the callback.
     */
    public boolean firstTextPending = true;
    public Runnable textChangedCallback;
    public AppCompatTextView strokeView;
    public int strokeColor;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Built from the same attributes, so it starts with the same text, size and font; it is
        // never added to a parent, so this view drives its measure, layout and draw.
        strokeView = new AppCompatTextView(context, attrs, defStyleAttr);
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.preview_StrokeTextClock);
        strokeColor = a.getColor(R.styleable.preview_StrokeTextClock_preview_stroke_color,
                getResources().getColor(R.color.preview_black));
        a.recycle();
        TextPaint strokePaint = strokeView.getPaint();
        // Stroke width is in pixels.
        strokePaint.setStrokeWidth(2);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokeView.setTextColor(strokeColor);
        strokeView.setGravity(getGravity());
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The outline is drawn first so the fill text paints over its inner half.
        strokeView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Same bounds as this view, so the copy's text wraps and aligns identically.
        strokeView.layout(left, top, right, bottom);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keep the stroke copy's text and size in sync with this view
        final CharSequence text = strokeView.getText();
        // Text is copied only when it differs; the size is copied on every measure.
        if (text == null || !text.equals(getText())) {
            strokeView.setText(getText());
        }
        // Copied in pixels so that scaled sizes match exactly.
        strokeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measuring the copy with the same specs keeps its line breaks matching this view's.
        strokeView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeView.setLayoutParams(params);
    }

    @Override
    public void setTypeface(@Nullable Typeface tf, int style) {
        super.setTypeface(tf, style);
        // strokeView is still null when the superclass constructor applies a typeface.
        if (strokeView != null) {
            strokeView.setTypeface(tf, style);
        }
    }

    @Override
    public void setTypeface(@Nullable Typeface tf) {
        super.setTypeface(tf);
        if (strokeView != null) {
            strokeView.setTypeface(tf);
        }
    }

    /**
     * Whenever the text is changed after the first call,
     * runs the callback set using setRunOnTextChanged.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        final CharSequence lastText = getText();
        super.setText(text, type);

        Logger2.log("StrokeTextView","setText text");
        // For example, setting "12:00" twice does not run the callback, but a later "12:01" does;
        // null text never runs it.
        if (textChangedCallback != null && text != null &&
                !text.equals(lastText.toString()) && !firstTextPending) {
            Logger2.log("StrokeTextView","setText text changed");
            textChangedCallback.run();
        }
        firstTextPending = false;
    }

    /**
     * Replaces any earlier callback, and passing null turns it off.
     */
    public void setRunOnTextChanged(final Runnable runnable) {
        this.textChangedCallback = runnable;
    }
}
