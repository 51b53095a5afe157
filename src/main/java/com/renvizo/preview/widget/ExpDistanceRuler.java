/*
 * Ruler view that paints one short bar at its left edge and follows horizontal drags through its
 * scroll offset. A touch-down records the finger's raw X and the current scroll. Each move derives
 * a new scroll from the finger's travel since that down, clamps it and applies it with setScrollX.
 */
package com.renvizo.preview.widget;

import logging.Logger2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.renvizo.common.utils.DensityUtils;

public class ExpDistanceRuler extends View {
    /**
     * Paint for the bar drawn in onDraw; setColor replaces its colour.
     */
    public final Paint linePaint = new Paint();
    public final Paint shadowPaint;
    public final int lineWidth;
    public final int lineHeight;
    /**
     * Raw X captured on ACTION_DOWN, together with the scroll offset below; every move is measured
     * from this pair, not from the previous move.
     */
    public float downRawX;
    public int downScrollX;

    public interface SeekChangedListener {
    }

    public ExpDistanceRuler(Context context) {
        this(context, null);
    }

    public ExpDistanceRuler(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setColor(Color.parseColor("#80ffffff"));
        lineWidth = DensityUtils.dpToPx(getContext(), 1.34f);
        lineHeight = DensityUtils.dpToPx(getContext(), 10.5f);
        DensityUtils.dpToPx(getContext(), 10.5f);
        DensityUtils.dpToPx(getContext(), 21.23f);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        int startOffset = -getScrollX();
        androidx.paging.AppHelpers.logInfo("onDraw startOffset:", startOffset, "ExpDistanceRuler", null);
        int mLineNum = 0;
        Logger2.log("ExpDistanceRuler", "mLineNum = " + mLineNum, null);
        // The bar is lineWidth wide and centred vertically with integer division: in a 100px view
        // with a 30px line it spans y 35 to 65.
        canvas.drawRect(0, (h - lineHeight) / 2, lineWidth, (h - lineHeight) / 2 + lineHeight, linePaint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Logger2.log("ExpDistanceRuler", "onTouchEvent: ACTION_DOWN", null);
                downRawX = event.getRawX();
                downScrollX = getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                float rawX = event.getRawX();
                // Dragging left makes downRawX - rawX positive and raises the scroll: a down at
                // raw X 300 with scroll 0, then a move to 260, gives 40 before clamping.
                int scrollX = downScrollX + (int) (downRawX - rawX);
                // The lower and upper bounds here are both 0, so setScrollX receives 0.
                if (scrollX < 0) {
                    scrollX = 0;
                } else if (scrollX > 0) {
                    scrollX = 0;
                }
                float progress = (float) (scrollX - 0) / 0;
                Logger2.log("ExpDistanceRuler", "diff x:"
                        + (rawX - downRawX)
                        + ",progress:"
                        + progress, null);
                setScrollX(scrollX);
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        // Consuming every event keeps move and up events arriving at this view after the down.
        return true;
    }

    public void setSeekChangedListener(SeekChangedListener seekListener) {
    }

    public void setMaxRatio(int maxRatio) {
    }

    public void setMinRatio(float minRatio) {
    }

    /**
     * No invalidate follows, so the new colour appears at the next redraw.
     */
    public void setColor(int color) {
        linePaint.setColor(color);
    }

    public int getRulerWidth() {
        return 0;
    }
}
