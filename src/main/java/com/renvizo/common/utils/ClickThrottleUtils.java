package com.renvizo.common.utils;

import android.os.SystemClock;
import android.view.View;

/** Click throttling per view id with a given interval, and touch-area expansion. */
public final class ClickThrottleUtils {
    private static long lastClickTime;
    private static int lastViewId;

    private ClickThrottleUtils() {
    }

    public static boolean isFastClick() {
        return ClickUtils.isFastClick(500L);
    }

    /** True when the same view id was clicked less than {@code interval} ms ago. */
    public static synchronized boolean isFastClick(int viewId, long interval) {
        long now = SystemClock.elapsedRealtime();
        if (viewId == lastViewId && lastClickTime != 0L && now - lastClickTime < interval) {
            return true;
        }
        lastViewId = viewId;
        lastClickTime = now;
        return false;
    }

    public static boolean isFastDoubleClick(int viewId, long interval) {
        return isFastClick(viewId, interval);
    }

    public static void expandTouchArea(int size, View view) {
        ClickUtils.expandTouchArea(view, size, size);
    }
}
