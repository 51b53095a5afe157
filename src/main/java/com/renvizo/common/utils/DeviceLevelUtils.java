package com.renvizo.common.utils;

import android.app.ActivityManager;
import android.content.Context;

/** A rough device class (1 low, 2 mid, 3 high) from CPU cores and memory. */
public final class DeviceLevelUtils {
    private DeviceLevelUtils() {
    }

    public static int cpuLevel() {
        int cores = Runtime.getRuntime().availableProcessors();
        return cores >= 8 ? 3 : cores >= 6 ? 2 : 1;
    }

    public static int memLevel(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 1;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        long gb = info.totalMem / (1024L * 1024 * 1024);
        return gb >= 8 ? 3 : gb >= 4 ? 2 : 1;
    }

    public static int deviceLevel(Context context) {
        return Math.min(cpuLevel(), memLevel(context));
    }

    /** 1.0 when CPU and memory agree on the level, 0.5 when they differ. */
    public static float deviceLevelConfidence(Context context) {
        return cpuLevel() == memLevel(context) ? 1f : 0.5f;
    }
}
