/*
 * Draggable floating frame that handles its own touches, moving itself by changing the left and
 * top margins of its ConstraintLayout.LayoutParams and clamping the result inside its parent. Each
 * move applies the raw-coordinate change since the previous event, so lastRawX and lastRawY are
 * reset on down and after each move. Vertical limits depend on the orientation from
 * orientationCallback, which must be set to a ScreenOrientation before the first move, because it
 * is cast without a check. A release soon after the press performs a click, and a drag reports an
 * event through Logger2.
 */
package com.renvizo.preview.widget;

import AppLogger.Logger2;
import orientation.OrientationCallback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renvizo.common.utils.DensityUtils;
import com.renvizo.preview.ScreenOrientation;

public class WordBall extends FrameLayout implements View.OnTouchListener {
    public int lastRawX;
    public int lastRawY;
    public boolean moved;
    public long touchDownTime;
    public OrientationCallback orientationCallback;

    public WordBall(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                touchDownTime = System.currentTimeMillis();
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                moved = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                moved = true;
                // Raw screen coordinates stay valid while the view itself moves; a down at rawX
                // 300 then a move to 320 gives dx 20, turning leftMargin 40 into 60.
                int dx = (int) event.getRawX() - lastRawX;
                int dy = (int) event.getRawY() - lastRawY;
                ConstraintLayout.LayoutParams target  = (ConstraintLayout.LayoutParams) v.getLayoutParams();
                int left = target.leftMargin + dx;
                int top = target.topMargin + dy;

                // Keeps left within 0 to parentWidth - width; the zero check runs second, so a
                // view wider than its parent ends at 0.
                if (left >= ((ViewGroup)v.getParent()).getWidth() - v.getWidth()) {
                    left = ((ViewGroup)v.getParent()).getWidth() - v.getWidth();
                }
                if (left <= 0) {
                    left = 0;
                }
                // Landscape and portrait both keep the frame 90 dp above the parent's bottom; with
                // parent height 1000, view height 200 and 90 dp as 270 px, top is capped at 530.
                if (((ScreenOrientation) orientationCallback).isLandscape()) {//屏幕朝向不能超出：底部功能区行高 + 控制栏行高
                    if (top >= ((ViewGroup) v.getParent()).getHeight() - v.getHeight() - DensityUtils.dpToPx(getContext(), 90)) {
                        top = ((ViewGroup) v.getParent()).getHeight() - v.getHeight() - DensityUtils.dpToPx(getContext(), 90);
                    }
                    if (top <= 0) {
                        top = 0;
                    }
                } else if (((ScreenOrientation) orientationCallback).isPortrait()) {
                    if (top >= ((ViewGroup) v.getParent()).getHeight() - v.getHeight() - DensityUtils.dpToPx(getContext(), 90)) {
                        top = ((ViewGroup) v.getParent()).getHeight() - v.getHeight() - DensityUtils.dpToPx(getContext(), 90);
                    }
                    if (top <= 0) {
                        top = 0;
                    }
                } else {
                    // With neither orientation, top stays between 242 dp and parentHeight -
                    // height, and bottomMargin is recomputed to match the new top.
                    if (top >= ((ViewGroup)v.getParent()).getHeight() - v.getHeight()) {
                        top = ((ViewGroup)v.getParent()).getHeight() - v.getHeight();
                    }
                    if (top <= DensityUtils.dpToPx(getContext(), 242)) {
                        top = DensityUtils.dpToPx(getContext(), 242);
                    }
                    target.bottomMargin = ((ViewGroup)v.getParent()).getHeight() - top - v.getHeight();
                }

                //重新设置宽高
                target.height = v.getHeight();
                target.width = v.getWidth();
                target.leftMargin = left;
                target.topMargin = top;
                v.setLayoutParams(target);
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                break;
            }

            case MotionEvent.ACTION_UP : {
                // Counts as a click when released within 200 ms of the down, whether or not it
                // moved; the drag report is separate, so a quick drag does both.
                if ((System.currentTimeMillis() - touchDownTime) <= 200) {
                    performClick();
                }
                if (moved) {
                    Logger2.reportEvent("shoot_teleprompterPreviewPage_floatingFrameMove_drag");
                }
                break;
            }

        }
        // Consumes every event, so the whole gesture keeps coming to this listener.
        return true;
    }

    public void setOrientationCallback(OrientationCallback callback) {
        this.orientationCallback = callback;
    }
}
