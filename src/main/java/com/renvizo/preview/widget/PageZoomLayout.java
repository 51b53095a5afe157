/*
 * Extends a zoomable layout with gesture callbacks and with touch arbitration against its parent.
 * Each event first goes to a GestureDetector, but only when a GestureListener is set; it reports
 * flings down at near 1x zoom, single taps and long presses, and cycles the zoom on a double tap.
 * dispatchTouchEvent then uses the first child's scale and translation to decide whether this view
 * keeps the gesture or lets the parent intercept. It keeps that result in scrollDirection until UP
 * or CANCEL. The first child is looked up lazily and must exist once moves arrive.
 */
package com.renvizo.preview.widget;

import AppLogger.Logger2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.otaliastudios.zoom.ZoomLayout;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.DensityUtils;

public class PageZoomLayout extends ZoomLayout{

    public Runnable runOnTouch;

    public void setRunOnTouch(Runnable runnable) {
        runOnTouch = runnable;
    }
    public PageZoomLayout(Context context) {
        super(context);
        ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public PageZoomLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }
    public View contentView;
    /**
     * Last raw position seen. Every MOVE replaces it, so dx and dy are per-event steps, not
     * distance from the DOWN.
     */
    public float lastRawX;
    public float lastRawY;
    public int scrollDirection = -1; // 2: this view keeps the gesture, 1: the parent may intercept, -1: undecided
    public GestureListener uiListener;
    /**
     * Set by a second finger and held until UP or CANCEL. While set, it stops the single-finger
     * direction logic for the rest of the gesture.
     */
    public boolean multiTouch;
    public final GestureDetector gestureDetector =
            new GestureDetector(AppUtils.getApp(), new GestureDetector.SimpleOnGestureListener() {
        public final int threshold = DensityUtils.dp2px(getContext(), 90f);
        @Override
        public final boolean onFling(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float velocityX, float velocityY) {

            if (e1 == null) return false;

            // A zoom more than 0.1 above 1 turns off the fling: 1.05 still allows it, 1.2 does
            // not.
            if (getZoom() - 1.0f > 0.1f) return false;

            if (e2.getPointerCount() != 1) {
                Logger2.d("PageZoomLayout", "mulity finger return");
                return false;
            }

            Logger2.d("PageZoomLayout", "onFling..." + velocityY + ", diff = " + (e2.getY() - e1.getY()));
            if (e2.getY() - e1.getY() > threshold && velocityY > 4000) {
                Logger2.d("PageZoomLayout", "onFling down");
                if (uiListener != null) uiListener.onFlingDown();
                return true;
            }

            return false;
        }

        @Override
        public final boolean onDoubleTap(@NonNull MotionEvent e) {
            Logger2.d("PageZoomLayout", "onDoubleTap");

            if (uiListener != null) uiListener.onDoubleTap();

            float minZoom = getMinZoom();
            float maxZoom = getMaxZoom();
            ScaleListener listener = getScaleListener();
            float cur = getZoom();
            float target;

            // Three-step cycle. With maxZoom 6, zoom 1 goes to 3, zoom 3 goes to 6 since 3 < 4.8,
            // and zoom 6 goes back to minZoom.
            if (cur < maxZoom / 2f) {
                target = maxZoom / 2f;
                realZoomTo(target, true);
                if (listener != null) {
                    // The scale listener gets the target right away, while the animated zoom is
                    // still running.
                    listener.onScale(target);
                }
            } else if (cur < 0.8f * maxZoom) {
                target = maxZoom;
                realZoomTo(target, true);
                if (listener != null) {
                    listener.onScale(target);
                }
            } else {
                target = minZoom;
                realZoomTo(target, true);
                if (listener != null) {
                    listener.onScale(target);
                }
            }
            return true;
        }

        @Override
        public final boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
            Logger2.d("PageZoomLayout", "onSingleTapConfirmed");

            // Fires after the double-tap timeout, so a double tap never also produces this call.
            if (uiListener != null) uiListener.onSingleTapConfirmed2();

            return true;
        }

        @Override
        public final void onLongPress(@NonNull MotionEvent e) {
            if (uiListener != null) uiListener.onLongPress2();
        }
    });

    /** Told the zoom a double tap moves to. */
    public interface ScaleListener {
        void onScale(float zoom);
    }

    public ScaleListener scaleListener;

    public ScaleListener getScaleListener() {
        return scaleListener;
    }

    public interface GestureListener {
        void onFlingDown();
        void onDoubleTap();
        void onSingleTapConfirmed2();
        default void onLongPress2() {}
    }

    public void setUIListener(GestureListener listener) {
        uiListener = listener;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {

        // The detector sees events before the arbitration below and its return value is ignored,
        // so taps and flings are reported without consuming the event.
        if (uiListener != null) gestureDetector.onTouchEvent(ev);

        if (contentView == null) {
            // getChildAt returns null when there are no children, and MOVE then dereferences
            // contentView, so a child must be present before the first move.
            contentView = getChildAt(0);
        }
        ev.getPointerCount();
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = ev.getRawX();
                lastRawY = ev.getRawY();
                if (runOnTouch != null) runOnTouch.run();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                scrollDirection = 2;
                getParent().requestDisallowInterceptTouchEvent(true);
                multiTouch = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - lastRawX;
                float dy = ev.getRawY() - lastRawY;
                float ax = Math.abs(dx);
                float ay = Math.abs(dy);
                lastRawX = ev.getRawX();
                lastRawY = ev.getRawY();
                if (!multiTouch) {
                    // Only while undecided, a mainly vertical step chooses the owner. At zoom
                    // within 0.1 of 1, a downward step lets the parent intercept. A zoomed view or
                    // an upward step keeps the gesture here.
                    if (scrollDirection == -1) {
                        if (ax < ay) {
                            if (getZoom() - 1.0f > 0.1f || dy < 0) {
                                getParent().requestDisallowInterceptTouchEvent(true);
                                scrollDirection = 2;
                            } else {
                                getParent().requestDisallowInterceptTouchEvent(false);
                                scrollDirection = 1;
                            }
                        }
                    }
                    // How far the scaled child overhangs its unscaled width: at width 1000 and
                    // scaleX 2 this is 1000 px.
                    float scaledWidth = (contentView.getScaleX() - 1.0f) * contentView.getWidth();
                    // Horizontal steps are rechecked on every move, unlike the vertical case, and
                    // apply only while the child is scaled above 1. Steps between -1 and 1 px
                    // change nothing.
                    if (ax > ay) {
                        if (dx >= 1) { // 向右滑
                            if (contentView.getScaleX() > 1f) {
                                // Swiping right, this view keeps panning while translationX is
                                // under 12 px and hands over once the child is shifted further
                                // right.
                                if (contentView.getTranslationX() < 12f) {
                                    scrollDirection = 2;
                                    getParent().requestDisallowInterceptTouchEvent(true);
                                } else {
                                    scrollDirection = 1;
                                    getParent().requestDisallowInterceptTouchEvent(false);
                                }
                            }
                        } else if (dx < -1) { // 向左滑
                            if (contentView.getScaleX() > 1f) {
                                // Swiping left with scaledWidth 1000, a translationX of -500 keeps
                                // the gesture, while -1030, past -1020, hands it to the parent.
                                if (contentView.getTranslationX() > -scaledWidth - 20f) {
                                    scrollDirection = 2;
                                    getParent().requestDisallowInterceptTouchEvent(true);
                                } else {
                                    scrollDirection = 1;
                                    getParent().requestDisallowInterceptTouchEvent(false);
                                }
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastRawX = -1.0f;
                lastRawY = -1.0f;
                scrollDirection = -1;
                multiTouch = false;
                break;
            default:
                break;
        }
        // Returning true while scrollDirection is 2 keeps the events coming to this view even when
        // ZoomLayout does not consume them.
        return super.dispatchTouchEvent(ev) || scrollDirection == 2;
    }

}
