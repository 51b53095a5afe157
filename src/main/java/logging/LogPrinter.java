/*
 * Two identical debug-level helpers that differ only in name. Both log the concatParts text of
 * head and value under String.valueOf(tag) with the given Throwable.
 */
package logging;

import static AppLogger.LogMessageBuilder.concatParts;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class LogPrinter {
    public static void logWithFlag(Object head, Object value, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(head, value), t);
    }

    public static void logWithValue(Object head, Object value, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(head, value), t);
    }

    private LogPrinter() {
    }
}
