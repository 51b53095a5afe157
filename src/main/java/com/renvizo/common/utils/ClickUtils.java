package com.renvizo.common.utils;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.TouchDelegate;
import android.view.View;

/** Click throttling and touch-area expansion. */
public final class ClickUtils {
    private static final long DEFAULT_INTERVAL = 500L;
    private static long lastClickTime;
    private static int lastViewId;

    private ClickUtils() {
    }

    /** True when any click came less than 500 ms ago; otherwise records this one. */
    public static boolean isFastClick() {
        return isFastClick(DEFAULT_INTERVAL);
    }

    /** True when any click came less than {@code interval} ms ago; otherwise records this one. */
    public static synchronized boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0L && now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        lastViewId = 0;
        return false;
    }

    /** True when the same view id was clicked less than 500 ms ago; otherwise records this one. */
    public static synchronized boolean isFastClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        if (viewId == lastViewId && lastClickTime != 0L && now - lastClickTime < DEFAULT_INTERVAL) {
            return true;
        }
        lastViewId = viewId;
        lastClickTime = now;
        return false;
    }

    public static boolean isFastClickFor(int viewId) {
        return isFastClick(viewId);
    }

    public static boolean isFastClickOn(int viewId) {
        return isFastClick(viewId);
    }

    public static boolean isFastClickOnView(int viewId) {
        return isFastClick(viewId);
    }

    public static boolean isFastClickWithin(long interval) {
        return isFastClick(interval);
    }

    public static boolean isFastDoubleClick() {
        return isFastClick(DEFAULT_INTERVAL);
    }

    public static boolean isFastDoubleClick(int viewId) {
        return isFastClick(viewId);
    }

    public static boolean isRepeatClick(int viewId) {
        return isFastClick(viewId);
    }

    public static boolean isRepeatedClick(int viewId) {
        return isFastClick(viewId);
    }

    /** Grows the view's touch area by the given px on each side, through its parent. */
    public static void expandTouchArea(final View view, final int horizontal, final int vertical) {
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                rect.left -= horizontal;
                rect.right += horizontal;
                rect.top -= vertical;
                rect.bottom += vertical;
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }

    public static void expandTouchArea(int size, View view) {
        expandTouchArea(view, size, size);
    }

    public static void expandClickArea(View view, int horizontal, int vertical) {
        expandTouchArea(view, horizontal, vertical);
    }

    public static void expandClickArea(int size, View view) {
        expandTouchArea(view, size, size);
    }

    public static void expandClickAreaAround(int size, View view) {
        expandTouchArea(view, size, size);
    }
}
