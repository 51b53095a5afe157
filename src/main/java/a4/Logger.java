/*
 * Static wrappers around android.util.Log that pass tag and message through String.valueOf, so any
 * object, including null, can be logged without a cast.
 */
package a4;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class Logger {
    public static void debug(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void error(Object tag, Object msg, Throwable t) {
        Log.e(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void log(Object msg) {
        // The one-argument form logs at debug level under the fixed tag "Logger".
        Log.d("Logger", String.valueOf(msg));
    }

    private Logger() {
    }
}
