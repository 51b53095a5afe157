/*
 * Static wrappers over android.util.Log at error, info and warning levels, each taking a
 * Throwable. Tag and message are turned into text with String.valueOf before logging.
 */
package logging;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class AppLog {
    public static void error(Object tag, Object msg, Throwable t) {
        Log.e(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void info(Object tag, Object msg, Throwable t) {
        Log.i(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void warn(Object tag, Object msg, Throwable t) {
        Log.w(String.valueOf(tag), String.valueOf(msg), t);
    }

    private AppLog() {
    }
}
