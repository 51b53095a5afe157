/*
 * Debug, error and warning wrappers over android.util.Log. The two-argument methods log
 * String.valueOf of tag and message. log and logError instead join head and value with concatParts
 * from LogMessageBuilder and attach a Throwable.
 */
package logging;

import static AppLogger.LogMessageBuilder.concatParts;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class DebugLog {
    public static void d(Object tag, Object msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void e(Object tag, Object msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    public static void log(Object head, Object value, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(head, value), t);
    }

    public static void logError(Object head, Object value, Object tag, Throwable t) {
        Log.e(String.valueOf(tag), concatParts(head, value), t);
    }

    public static void w(Object tag, Object msg) {
        Log.w(String.valueOf(tag), String.valueOf(msg));
    }

    private DebugLog() {
    }
}
