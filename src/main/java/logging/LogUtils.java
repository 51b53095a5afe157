/*
 * Wrappers that build message text with LogMessageBuilder from the AppLogger package. buildMessage
 * returns the appendParts builder, and the logging methods join head and value with concatParts
 * and log under String.valueOf(tag) with a Throwable.
 */
package logging;

import static AppLogger.LogMessageBuilder.appendParts;
import static AppLogger.LogMessageBuilder.concatParts;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class LogUtils {
    public static StringBuilder buildMessage(Object... parts) {
        return appendParts(parts);
    }

    /**
     * log and logFlag write at debug level, logError and logException both write at error level,
     * and warn writes at warning level.
     */
    public static void log(Object head, Object value, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(head, value), t);
    }

    public static void logError(Object head, Object value, Object tag, Throwable t) {
        Log.e(String.valueOf(tag), concatParts(head, value), t);
    }

    public static void logException(Object head, Object value, Object tag, Throwable t) {
        Log.e(String.valueOf(tag), concatParts(head, value), t);
    }

    public static void logFlag(Object head, Object value, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(head, value), t);
    }

    public static void warn(Object head, Object value, Object tag, Throwable t) {
        Log.w(String.valueOf(tag), concatParts(head, value), t);
    }

    private LogUtils() {
    }
}
