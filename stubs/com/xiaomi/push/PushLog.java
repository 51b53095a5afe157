// Stand-in for the Xiaomi push SDK's PushLog (com.xiaomi.push, not served), under the minified
// member names FlutterAppActivity calls: g(tag, msg, tr) logs at debug level, i(tag, msg, tr) at
// error level, to logcat.
package com.xiaomi.push;

import android.util.Log;

public final class PushLog {
    private PushLog() {
    }

    public static void g(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
