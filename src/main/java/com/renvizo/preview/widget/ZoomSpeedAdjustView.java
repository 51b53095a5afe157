/*
 * Draws a horizontal control: a thin bar, a circular knob, then another bar, with the knob shifted
 * sideways by a drag offset. A touch that lands near the centred knob starts a drag, and each move
 * sets the offset from the down point, clamped so the knob stays inside the view. Release or
 * cancel snaps the offset back to zero. After each change the offset is turned into a speed ratio
 * and logged.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvizo.common.utils.DensityUtils;

public class ZoomSpeedAdjustView extends View {
    public int circleRadius;
    public int spacing;
    public int barHeight;
    public Paint paint;
    /**
     * Knob shift in pixels from the view centre, kept within ±(width/2 − circleRadius).
     */
    public int scrollOffset;
    /**
     * X where the current touch began; moves are measured from here.
     */
    public float touchDownX;
    /**
     * Extra margin on each side of the knob that still counts as touching it.
     */
    public int touchSlop;

    public ZoomSpeedAdjustView(Context context) {
        super(context);
        initView();
    }

    public ZoomSpeedAdjustView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public final void initView() {
        final Context context = getContext();
        spacing = DensityUtils.dp2px(context, 2f);
        circleRadius = DensityUtils.dp2px(context, 10.6f);
        barHeight = DensityUtils.dp2px(context, 1.5f);
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        touchSlop = DensityUtils.dp2px(getContext(), 8f);
    }

    @Override
    public final void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        int barTop = (getHeight() - barHeight) / 2;
        int centerX = getWidth() / 2;
        // Right end of the left bar; e.g. width 400, radius 20, spacing 2, offset 0 gives 200 − 20
        // − 2 = 178.
        int circleRight = centerX - circleRadius - spacing + scrollOffset;
        // 画左边杆
        canvas.drawRect(0, barTop,
                circleRight, barTop + barHeight, paint);
        // Shift so the circle's left edge sits one spacing gap past the left bar, making the
        // circle's own x-coordinates start at zero.
        canvas.translate(circleRight + spacing, 0);
        canvas.drawCircle(circleRadius, getHeight() / 2, circleRadius, paint);
        // Skip the circle's width plus a gap so the right bar starts at local x 0.
        canvas.translate(circleRadius * 2 + spacing, 0);
        canvas.drawRect(0, barTop,
                (getWidth() - circleRadius) / 2 - spacing - scrollOffset,
                barTop + barHeight, paint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = eventX;
                int centerX = getWidth() / 2;
                // Only a touch near the centred knob starts a drag, so later moves are received.
                if (eventX < centerX - circleRadius - touchSlop
                        || eventX > centerX + circleRadius + touchSlop) {
                    return false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Offset is the total distance from the down point, not a sum of steps.
                scrollOffset = (int) (eventX - touchDownX);
                if (scrollOffset < circleRadius - getWidth() / 2) {
                    scrollOffset = circleRadius - getWidth() / 2;
                } else if (scrollOffset > getWidth() / 2 - circleRadius) {
                    scrollOffset = getWidth() / 2 - circleRadius;
                }
                updateAdjustSpeed();
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The knob snaps back to centre when the finger lifts.
                scrollOffset = 0;
                updateAdjustSpeed();
                invalidate();
                break;
        }
        return false;
    }

    /**
     * 更新调节速度
     */
    public final void updateAdjustSpeed() {
        int allOffsetZone = getWidth() / 2 - circleRadius;
        // Skips views too narrow to move the knob, which would divide by zero or flip the sign.
        if (allOffsetZone <= 0) {
            return;
        }
        // Ratio lies in [-1, 1]; with width 400 and radius 20 the range is 180, so an offset of 90
        // gives 0.5.
        float speedRatio = scrollOffset / (float) allOffsetZone;
        androidx.paging.AppHelpers.logDebug("updateAdJustSpeed ratio = ", speedRatio, "ZoomSpeedAdjustView", null);
    }

    public interface OnSpeedChangeListener {

    }

    public void setSpeedChangeListener(OnSpeedChangeListener listener) {

    }
}
