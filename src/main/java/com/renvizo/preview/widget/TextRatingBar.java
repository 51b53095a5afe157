/*
 * Draws a horizontal track with evenly spaced tick marks and a two-circle knob at the tick whose
 * index is rating, and moves the knob to a nearby tick on touch. onMeasure derives offsetX,
 * trackWidth, stepWidth and centerY from the measured size and horizontal padding. onDraw and
 * onTouchEvent both read those fields, so they hold real positions only after a measure pass.
 * Touches go through setRating, which stores the index and invalidates to trigger the redraw.
 */
package com.renvizo.preview.widget;

import AppLogger.Logger2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TextRatingBar extends View {
    public final Paint paint = new Paint();
    public final int starCount = 5;
    /**
     * Tick index of the knob, drawn at offsetX + rating * stepWidth; setRating stores any int
     * unchecked, so only 0 to starCount - 1 lands on a tick.
     */
    public int rating = 0;
    /**
     * Each tick spans centerY - 15 to centerY + 15 pixels.
     */
    public final int tickHalfHeight = 15;
    public int offsetX;
    public int stepWidth;
    public int centerY;

    public int trackWidth;

    public TextRatingBar(Context context) {
        this(context, null);
    }

    public TextRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // 画背景横线
        paint.setStrokeWidth(2);
        paint.setColor(Color.parseColor("#33FFFFFF"));
        canvas.drawLine(offsetX, centerY, offsetX + trackWidth, centerY, paint);
        for (int i = 0; i < starCount; i++) {
            // 画刻度竖线
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(6);
            // Tick i sits at offsetX + stepWidth * i; with trackWidth 400 and five ticks,
            // stepWidth is 100 and ticks fall at offsets 0, 100, 200, 300 and 400.
            canvas.drawLine(offsetX + stepWidth * i,
                            centerY - tickHalfHeight,
                            offsetX + stepWidth * i,
                            centerY + tickHalfHeight,
                            paint);
            // 设置数字画笔
            if (rating == i) {
                paint.setColor(Color.RED);
            } else {
                paint.setColor(Color.BLACK);
            }
            paint.setTextSize(30);
            paint.setTextAlign(Paint.Align.CENTER);
        }
        // 画选中的“按钮”
        paint.setColor(Color.parseColor("#FFFFFFFF"));
        // The outer circle (radius 36) must be drawn before the inner one (radius 15), or the
        // inner circle would be covered.
        canvas.drawCircle(offsetX + rating * stepWidth, centerY, 16 * 2 + 4, paint);
        paint.setColor(Color.parseColor("#FFB8B8B8"));
        canvas.drawCircle(offsetX + rating * stepWidth, centerY, 15, paint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger2.log("test", "" + getMeasuredWidth() + " " + getMeasuredHeight());
        // Half the summed horizontal padding is used as the inset on both sides; padding 20 and 40
        // gives offsetX 30, so width 500 yields trackWidth 440 and stepWidth 110.
        offsetX = (getPaddingLeft() + getPaddingRight()) / 2;
        int offsetY = getPaddingTop();

        trackWidth = getMeasuredWidth() - offsetX * 2;

        // Integer division by starCount - 1 drops any remainder, so the last tick can fall a few
        // pixels short of the track's right end.
        stepWidth = trackWidth / (starCount - 1);

        centerY = getMeasuredHeight() / 2;
    }

    public void setRating(int rating) {
        this.rating = rating;
        invalidate();
    }

    public interface OnRatingListener {
    }

    public void setOnRatingListener(OnRatingListener l) {
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Picks the first tick, by index, lying within 100 px of the touch x, so where two ticks
        // qualify the lower index wins; the method returns true in every case to keep receiving
        // the rest of the gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            float touchX = event.getX();
            // 根据触摸的位置更新 rating
            for (int i = 0; i < starCount; i++) {
                if (Math.abs((offsetX + stepWidth * i) - touchX) < 100) {
                    setRating(i);
                    return true;
                }
            }
        }
        return true;
    }

}
