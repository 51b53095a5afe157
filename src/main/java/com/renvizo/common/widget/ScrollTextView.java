/*
 * Marquee text view that scrolls one line of text when it is wider than the view. The constructor
 * reads styled attributes into the paint and the scroll settings, then applies the initial text.
 * onSizeChanged checks for overflow, posts startScroll on the main handler when autoScroll is set,
 * and builds a shortened "..." pauseText for drawing while not scrolling. A repeating
 * ValueAnimator moves scrollOffset and redraws, and onDraw draws the text twice with a gap so the
 * loop looks seamless. Detaching drops pending posts and stops the animator.
 */
package com.renvizo.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import cn.fly.commons.LogHelpers;

import com.renvizo.common.R;

/**
 * 跑马灯文字控件
 */
public class ScrollTextView extends View {
    public String text;
    public String pauseText;

    /**
     * Gap in pixels between the end of the text and its repeated copy; it is also part of the
     * scroll distance.
     */
    public final float textSpace;
    /**
     * Speed in pixels per millisecond: the duration is distance divided by this factor.
     */
    public final float scrollSpeedFactor;

    public final Paint paint;

    public final LinearInterpolator interpolator = new LinearInterpolator();

    public ValueAnimator scrollAnimator;
    public final boolean autoScroll;
    public boolean scrolling;
    /**
     * X position where the text is drawn; while scrolling it runs from 0 to minus the scroll
     * distance.
     */
    public int scrollOffset;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public static final int startOffset = 0;

    public ScrollTextView(Context context) {
        this(context, null);
    }

    public ScrollTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.AutoScrollTextView,
                0, 0);
        String initialText = a.getString(R.styleable.AutoScrollTextView_text);
        int textColor = a.getColor(R.styleable.AutoScrollTextView_textColor, Color.WHITE);
        float textSize = a.getDimension(R.styleable.AutoScrollTextView_textSize, 30);
        textSpace = a.getDimension(R.styleable.AutoScrollTextView_textSpace, 48);
        scrollSpeedFactor = a.getFloat(R.styleable.AutoScrollTextView_scrollSpeedFactor, 0.06F);
        autoScroll = a.getBoolean(R.styleable.AutoScrollTextView_autoScroll, true);
        a.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        // The text is measured with the paint, so it is applied once the paint exists
        setText(initialText);
    }

    /**
     * A textWidth of -1 means measure the text here. Only the start padding is subtracted from the
     * width. Before layout the width is 0, so any non-empty text counts as overflowing.
     */
    public final boolean isTextOverflowing(float textWidth) {
        if (text == null) {
            return false;
        }
        if (textWidth == -1) {
            textWidth = (int) paint.measureText(text);
        }
        int start = getPaddingStart();
        return getWidth() - start < textWidth;
    }

    /**
     * Acts only on a running animator, and resets the offset so the paused text is drawn from the
     * start.
     */
    public final void stopScroll() {
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
            scrollAnimator.removeAllUpdateListeners();
            scrollOffset = 0;
            scrolling = false;
            invalidate();
        }
    }

    public final void startScroll() {
        // A running scroll is left alone, so callers that need new settings must stop it first, as
        // setText does.
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            return;
        }

        // One text width plus the gap: at -distance the second copy sits where the first began, so
        // each repeat restarts without a visible jump.
        final int distance = (int) (paint.measureText(text) + textSpace);
        scrollAnimator = ValueAnimator.ofInt(0, -distance);
        // Example: text 452 px plus gap 48 gives 500 px, and 500 / 0.06 gives about 8333 ms per
        // loop.
        scrollAnimator.setDuration((long) (distance / scrollSpeedFactor));
        scrollAnimator.setInterpolator(interpolator);
        scrollAnimator.addUpdateListener(updateListener);
        scrollAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scrollAnimator.start();
        scrolling = true;
    }

    public final ValueAnimator.AnimatorUpdateListener updateListener = (ValueAnimator animation) -> {
        int offset = (int) animation.getAnimatedValue();
        scrollOffset = offset;
        invalidate();
    };

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
        stopScroll();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Baseline that centres the glyphs vertically: half the height, plus half the font height,
        // minus the descent.
        int top = (int) (getHeight() / 2 + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.descent);
        if (scrolling) {
            canvas.drawText(text, scrollOffset, top, paint);
            final float length = paint.measureText(text);
            // The trailing copy is drawn only when the text overflows.
            if (isTextOverflowing(length)) {
                canvas.drawText(text, scrollOffset + length + textSpace, top, paint);
            }
        } else if (pauseText != null) {
            canvas.drawText(pauseText, scrollOffset, top, paint);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isTextOverflowing(-1)) {
            if (autoScroll) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startScroll();
                    }
                }, oldw == 0 ? 1200L : 0L);
            }

            if (null != text) {
                // Grows the prefix from 3 characters and keeps the longest prefix plus "..." that
                // fits. If even that does not fit, pauseText keeps its earlier value.
                for (int i = 3; i < text.length(); i++) {
                    String formatText = text.substring(0, i) + "...";
                    int diff = getWidth() - getPaddingStart() - (int) paint.measureText(formatText);
                    if (diff < 0) {
                        androidx.paging.AppHelpers.logInfo("setText diff:", diff, "ScrollTextView", null);
                        break;
                    } else {
                        pauseText = formatText;
                    }
                }
            }

            LogHelpers.appendAndLogInfo(new StringBuilder("setText mPauseScrollText:").append(pauseText).append(",mText:"), text,
                    "ScrollTextView", null);
            if (!scrolling) {
                invalidate();
            }
        } else {
            // The text fits, so it is shown whole and without scrolling.
            pauseText = text;
            stopScroll();
        }
    }

    public void setText(String text) {
        // Null, empty or unchanged text is ignored, so a running scroll is not restarted.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (text.equals(this.text)) return;
        this.text = text;
        this.pauseText = text;
        if (isTextOverflowing(-1) && autoScroll) {
            // Stopping first is needed because startScroll does nothing while running, and the
            // distance must be worked out again for the new text.
            stopScroll();
            startScroll();
        }
    }

    public void setTextColor(@ColorInt int color) {
        paint.setColor(color);
        invalidate();
    }
}
