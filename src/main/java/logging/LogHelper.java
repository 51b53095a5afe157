/*
 * Three debug-level helpers that log the concatParts text of head and value under
 * String.valueOf(tag). logBoolean and logJoined also pass a Throwable, and none of the three
 * checks the type of value.
 */
package logging;

import static AppLogger.LogMessageBuilder.concatParts;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class LogHelper {
    public static void logAppended(Object head, Object value, Object tag) {
        Log.d(String.valueOf(tag), concatParts(head, value));
    }

    public static void logBoolean(Object head, Object value, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(head, value), t);
    }

    public static void logJoined(Object head, Object value, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(head, value), t);
    }

    private LogHelper() {
    }
}
