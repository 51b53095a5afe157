package com.tencent.mm.opensdk.channel;

import com.renvizo.common.utils.LogUtils;

/**
 * Logging helpers of the app that the build merged into one class: each finishes a message
 * builder with a value and logs it.
 */
public final class a_2 {
    private a_2() {
    }

    /** Appends the flag and logs the line at info level. */
    public static void u(StringBuilder builder, boolean value, String tag) {
        LogUtils.i(tag, builder.append(value).toString());
    }

    /** Logs the prefix and the flag at info level, with the throwable if any. */
    public static void q(String prefix, boolean value, String tag, Throwable t) {
        LogUtils.i(tag, prefix + value, t);
    }

    /** Logs the prefix and the value at error level, with the throwable if any. */
    public static void p(String prefix, Object value, String tag, Throwable t) {
        LogUtils.e(tag, prefix + value, t);
    }
}
