package com.renvizo.common.utils;

import android.util.Log;

import com.blankj.utilcode.util.LogUtils;

/**
 * Formats the render library's log lines for the app log.
 */
public final class RlLogFormatter {
    private static volatile boolean prepared;

    private RlLogFormatter() {
    }

    /** Sets the app log up for render-library lines, once. */
    public static void prepare() {
        if (!prepared) {
            prepared = true;
            LogUtils.getConfig().setGlobalTag("RenderLib").setBorderSwitch(false);
        }
    }

    public static String format(String tag, String content, Throwable throwable) {
        String line = tag + ": " + content;
        return throwable == null ? line : line + "\n" + Log.getStackTraceString(throwable);
    }
}
