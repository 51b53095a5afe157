package com.tencent.mm.opensdk.channel;

import com.renvizo.common.utils.LogUtils;

/**
 * Logging helpers of the app that the build merged into one class: each logs a line built from a
 * prefix or builder and a value through LogUtils.
 */
public final class LogUtilsHelpers {
    private LogUtilsHelpers() {
    }

    /** Appends the flag and logs the line at info level. */
    public static void appendAndLogInfo(StringBuilder builder, boolean value, String tag) {
        LogUtils.i(tag, builder.append(value).toString());
    }

    /** Logs the prefix and the flag at info level, with the throwable if any. */
    public static void logInfo(String prefix, boolean value, String tag, Throwable t) {
        LogUtils.i(tag, prefix + value, t);
    }

    /** Logs the prefix and the value at error level, with the throwable if any. */
    public static void logError(String prefix, Object value, String tag, Throwable t) {
        LogUtils.e(tag, prefix + value, t);
    }
}
