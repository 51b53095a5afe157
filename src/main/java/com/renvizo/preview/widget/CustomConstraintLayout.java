/*
 * Lets the user dismiss a panel by dragging it down or flinging it vertically, while horizontal
 * gestures pass to children. dispatchTouchEvent feeds every event to a GestureDetector, whose
 * onFling calls close() after a long, fast vertical fling. onInterceptTouchEvent records the raw
 * down point and fixes the gesture's direction once movement passes the touch slop; only vertical
 * gestures are stolen from children. onTouchEvent then reports the downward distance to the
 * UiListener and, on up or cancel, the final distance with the last fling velocity. downX, downY,
 * touchDirection, dragging and flingVelocityY are shared between these methods and reset at the
 * start or end of each gesture.
 */
package com.renvizo.preview.widget;

import AppLogger.Logger2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.DensityUtils;

public class CustomConstraintLayout extends ConstraintLayout {

    /**
     * When false, no drag or drag-end events are reported, but fling-to-close still works.
     */
    private boolean dragEnabled = true;//拖动的效果
    /**
     * This is always true, so fling detection depends only on a listener being set.
     */
    private final boolean gestureEnabled = true; //手势滑动退出
    private UiListener uiListener;

    /**
     * Vertical fling velocity in pixels per second. It is zeroed at each ACTION_DOWN and stays 0
     * when the gesture ends without a fling.
     */
    private float flingVelocityY;
    /**
     * Raw screen coordinate, so the measured distance is not affected if the listener moves this
     * layout during the drag.
     */
    private float downY;

    private float downX;
    /**
     * Set on the first handled move and cleared on up or cancel in dispatchTouchEvent. onDragStart
     * fires only if that first move is already downward.
     */
    private boolean dragging;
    private int touchSlop;//最小滑动距离
    // -1: 未确定, 1: 水平, 2: 垂直
    private int touchDirection = -1;

    private final GestureDetector gestureDetector =
            new GestureDetector(AppUtils.getApplication(), new GestureDetector.SimpleOnGestureListener(){
                // Minimum vertical travel, 78 dp converted to pixels, that a fling must cover to
                // close the panel.
                private final int edgeThreshold = DensityUtils.dp2px(getContext(), 78);

                @Override
                public boolean onFling(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {
                    // e1 can be null when the detector did not see the down event; such a fling is
                    // ignored.
                    if (e1 == null) {
                        return false;
                    }
                    if (e2.getPointerCount() != 1) {
                        Logger2.info("CustomConstraintLayout", "mulity finger return");
                        return false;
                    }
                    // Recorded before the threshold checks, so onDragEnd receives the velocity
                    // even when the fling does not close the panel.
                    flingVelocityY = velocityY;
                    Logger2.info("CustomConstraintLayout", "onFling..." + velocityY+", diff = "+(e2.getY() - e1.getY()));

                    // For example, at density 3 the threshold is 234 px: a fling moving 300 px
                    // down at 4000 px/s calls close(), while the same fling at 2500 px/s does not.
                    if (e2.getY() - e1.getY() >edgeThreshold && velocityY > 3000) {//向下
                        Logger2.info("CustomConstraintLayout", "onFling down");
                        if (uiListener != null) {
                            uiListener.close();
                        }
                        return true;
                    }

                    if (e2.getY() - e1.getY() < -edgeThreshold && velocityY < -3000) {//向上
                        Logger2.info("CustomConstraintLayout", "onFling up");
                        if (uiListener != null) {
                            uiListener.close();
                        }
                        return true;
                    }

                    return false;

                }
    });

    public CustomConstraintLayout(@NonNull Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public CustomConstraintLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event before any child, whether or not a child later consumes it.
        // With no listener, no fling detection happens.
        if (gestureEnabled && uiListener != null) {
            gestureDetector.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                flingVelocityY = 0;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting here covers gestures whose up event never reaches
                // onInterceptTouchEvent once this layout has stolen the stream.
                touchDirection = -1;
                dragging = false;
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Logger2.debug("CustomConstraintLayout", "onInterceptTouchEvent event " + ev.getAction(), null);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                downX = ev.getRawX();

                // Ancestors are barred from intercepting from the very first event, so they cannot
                // take the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                float moveX = ev.getRawX() - downX;
                float moveY = ev.getRawY() - downY;

                // The direction is decided once per gesture, on the first move past the slop in
                // either axis, and vertical wins only if strictly larger. For example, with a slop
                // of 16, moveX 20 and moveY 30 give 2 (vertical).
                if (touchDirection == -1
                        && (Math.abs(moveX) > touchSlop || Math.abs(moveY) > touchSlop)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    touchDirection = Math.abs(moveY) > Math.abs(moveX) ? 2 : 1;
                    Logger2.debug("CustomConstraintLayout", "mTouchDirect = " + touchDirection +
                            ",absY = " + Math.abs(moveY) + ",absX = " + Math.abs(moveX), null);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchDirection = -1;
                break;
        }

        // Returning true for a vertical gesture sends children a cancel and routes the remaining
        // moves to onTouchEvent; horizontal and undecided gestures stay with the children.
        return touchDirection == 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Drag is also handled while the direction is still -1, which happens when no
                // child took the down event and moves arrive here directly.
                if (dragEnabled && touchDirection != 1) {
                    float dy = event.getRawY() - downY;
                    // Upward movement is clamped to 0. For example, with a down at raw Y 500, a
                    // move to 620 reports 120, and a move to 450 reports 0.
                    if (dy < 0) dy = 0;
                    if (!dragging) {
                        dragging = true;
                        if (uiListener != null && dy > 0) {
                            uiListener.onDragStart();
                        }
                    }
                    if (uiListener != null) {
                        uiListener.onDrag((int) dy);
                    }
                }
                Logger2.debug("CustomConstraintLayout", "ssss", null);
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Logger2.debug("CustomConstraintLayout", "ACTION_UP", null);
                // Also runs on cancel. On a closing fling, close() has already fired from
                // dispatchTouchEvent before this onDragEnd call.
                if (dragEnabled) {
                    float dy2 = event.getRawY() - downY;
                    if (dy2 < 0) dy2 = 0;
                    if (uiListener != null) {
                        uiListener.onDragEnd((int) dy2, flingVelocityY);
                    }
                }
                Logger2.debug("CustomConstraintLayout", "ssss", null);
                return super.onTouchEvent(event);
            default:
                Logger2.debug("CustomConstraintLayout", "ssss", null);
                return super.onTouchEvent(event);
        }
    }

    /**
     * onDrag and onDragEnd receive the downward distance in pixels since ACTION_DOWN, never
     * negative, whatever their parameter names say.
     */
    public interface UiListener {
        void onDragStart();

        void onDrag(int dragUpY);

        void onDragEnd(int dragUpEndY, float flingVelocityY);

        void close();
    }

    public void setEnableDrag(boolean enable) {
        this.dragEnabled = enable;
    }

    /**
     * Passing null turns off fling detection as well as drag reporting.
     */
    public void setUIListener(UiListener uiListener) {
        this.uiListener = uiListener;
    }
}
