package com.renvizo.common.utils;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

/** Start-up timings: a step's start time is put in {@link #timings}; markTiming logs the time since. */
public final class StartupTimer {
    public static final ConcurrentHashMap<String, Long> timings = new ConcurrentHashMap<>();

    private StartupTimer() {
    }

    public static void markTiming(String step, String mark) {
        Long start = timings.get(step);
        long cost = start == null ? -1L : System.currentTimeMillis() - start;
        Log.i("StartupTimer", step + " " + mark + ": " + cost + " ms");
    }
}
