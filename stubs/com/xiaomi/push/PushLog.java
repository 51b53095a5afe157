// Stand-in for the Xiaomi push SDK's PushLog (com.xiaomi.push, not served): logDebug and logError
// write a message (and an optional throwable) to logcat at debug or error level.
package com.xiaomi.push;

import android.util.Log;

public final class PushLog {
    private PushLog() {
    }

    public static void logDebug(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void logError(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
