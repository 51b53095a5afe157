/*
 * Static helpers that build log text from parts or write a head and value, joined by concatParts,
 * to android.util.Log; the tag goes through String.valueOf, so a null tag is logged as "null".
 */
package applog;

import static AppLogger.LogMessageBuilder.appendParts;
import static AppLogger.LogMessageBuilder.concatParts;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class LogFormat {
    public static StringBuilder buildMessage(Object... parts) {
        return appendParts(parts);
    }

    /**
     * Error level with the throwable attached.
     */
    public static void logError(Object head, Object value, Object tag, Throwable t) {
        Log.e(String.valueOf(tag), concatParts(head, value), t);
    }

    public static void logErrorMessage(Object head, Object value, Object tag, Throwable t) {
        Log.e(String.valueOf(tag), concatParts(head, value), t);
    }

    /**
     * Debug level.
     */
    public static void logFlag(Object head, Object value, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(head, value), t);
    }

    private LogFormat() {
    }
}
