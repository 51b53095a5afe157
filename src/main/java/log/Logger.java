/*
 * Static wrappers over android.util.Log that turn any tag and message into text with
 * String.valueOf, so a null or non-string argument logs as "null" or as its toString instead of
 * failing.
 */
package log;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class Logger {
    public static void d(Object msg) {
        Log.d("Logger", String.valueOf(msg));
    }

    public static void e(Object tag, Object msg, Throwable t) {
        Log.e(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void i(Object tag, Object msg, Throwable t) {
        Log.i(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void w(Object tag, Object msg) {
        Log.w(String.valueOf(tag), String.valueOf(msg));
    }

    public static void w(Object tag, Object msg, Throwable t) {
        Log.w(String.valueOf(tag), String.valueOf(msg), t);
    }

    /**
     * The private constructor keeps the class to its static methods.
     */
    private Logger() {
    }
}
