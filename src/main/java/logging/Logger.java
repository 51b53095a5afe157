/*
 * Static wrappers over android.util.Log covering verbose, debug, info, warning and error. Tag and
 * message are converted with String.valueOf, and most methods also take a Throwable.
 */
package logging;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class Logger {
    public static void debug(Object tag, Object msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void debug(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void error(Object msg) {
        // Single-argument error uses the fixed tag "Logger".
        Log.e("Logger", String.valueOf(msg));
    }

    public static void error(Object tag, Object msg, Throwable t) {
        Log.e(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void i(Object tag, Object msg, Throwable t) {
        Log.i(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void info(Object tag, Object msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void info(Object tag, Object msg, Throwable t) {
        Log.i(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void log(Object tag, Object msg, Throwable t) {
        // log is another debug-level entry, identical to the three-argument debug.
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void verbose(Object tag, Object msg, Throwable t) {
        // This is the only method here at verbose level, the lowest Log priority.
        Log.v(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void warn(Object tag, Object msg, Throwable t) {
        Log.w(String.valueOf(tag), String.valueOf(msg), t);
    }

    private Logger() {
    }
}
