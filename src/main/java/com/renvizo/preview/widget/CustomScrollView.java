/*
 * Extends ScrollView to report pinch gestures and to signal when scrolling has settled.
 * onTouchEvent feeds each event it receives to a ScaleGestureDetector, whose callbacks forward
 * spans to the OnScaleListener. computeScroll compares the scroll position before and after the
 * scroller advances and calls onScrollEnd when it did not move and no finger is dragging. The
 * scale callbacks also call onScrollEnd, and every such call passes the total content height from
 * getScrollOffset.
 */
package com.renvizo.preview.widget;

import AppLogger.Logger2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    private static final int NO_VALUE = 0;

    /**
     * Starts at -1, so the scale callbacks report onScrollEnd before the first computeScroll.
     * Afterwards it holds the last scroll position seen there, and a value of 0 (the top) skips
     * the scale-time reports.
     */
    private int lastScrollY = -1;

    private OnScrollListener onScrollListener;

    /**
     * Set on each move and cleared 30 ms after the finger lifts, so computeScroll reports nothing
     * while a finger drags or just after it lifts.
     */
    private boolean touchActive;
    private OnScaleListener onScaleListener;

    private ScaleGestureDetector mScaleGestureDetector;

    public interface OnScrollListener {
        void onScroll(final int scrollY, final int scrollTotal);

        default void onScrollBegin(final int offsetY) {

        }

        default void onScrollEnd(final int scrollY, final int scrollTotal) {

        }
    }

    public interface OnScaleListener {

        default void onScaleBegin() {

        }

        void onScale(float detectorCurrentSpan, float detectorPreviousSpan,
                     float getCurrentSpanY, float getPreviousSpanY);

    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The detector sees only events that reach this view's onTouchEvent, not those consumed by
        // a child.
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                if (NO_VALUE != lastScrollY && null != onScrollListener) {
                    onScrollListener.onScrollEnd(getScrollY(), getScrollOffset());
                }

                if (null != onScaleListener) {
                    // The first pair is the horizontal span (current, previous) and the second
                    // pair the vertical span.
                    onScaleListener.onScale(detector.getCurrentSpanX(), detector.getPreviousSpanX(),
                        detector.getCurrentSpanY(), detector.getPreviousSpanY());
                }
                Logger2.warn("onTouchEvent", "scale", null);
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                Logger2.warn("onTouchEvent", "scale", null);

                if (NO_VALUE != lastScrollY && null != onScrollListener) {
                    onScrollListener.onScrollEnd(getScrollY(), getScrollOffset());
                }

                if (null != onScaleListener) {
                    onScaleListener.onScaleBegin();
                }

                // The base listener returns true here, so the detector goes on to deliver onScale
                // calls.
                return super.onScaleBegin(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (NO_VALUE != lastScrollY && null != onScrollListener) {
                    onScrollListener.onScrollEnd(getScrollY(), getScrollOffset());
                }

                super.onScaleEnd(detector);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mScaleGestureDetector.onTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                touchActive = true;
                break;
            case MotionEvent.ACTION_UP:
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        touchActive = false;
                    }
                }, 30);
                break;
        }

        return super.onTouchEvent(ev);
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Sums the measured heights of the children plus the vertical padding, giving the full content
     * height rather than a scroll offset. For example, one child of 2000 px with 10 px padding top
     * and bottom gives 2020.
     */
    private int getScrollOffset() {
        int totalHeight = 0;
        for (int i = 0; i < this.getChildCount(); i++) {
            totalHeight += this.getChildAt(i).getMeasuredHeight();
        }
        totalHeight += this.getPaddingTop() + this.getPaddingBottom();
        return totalHeight;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    public void setOnScaleListener(OnScaleListener listener) {
        this.onScaleListener = listener;
    }

    @Override
    public void computeScroll() {
        // Reads the position before super.computeScroll advances any running fling; equality
        // afterwards means the scroller did not move it this frame.
        lastScrollY = getScrollY();

        super.computeScroll();


        if (lastScrollY == getScrollY()) {
            if (!touchActive && null != onScrollListener) {
                onScrollListener.onScrollEnd(lastScrollY, getScrollOffset());
            }
        }
    }
}
