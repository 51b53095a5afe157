/*
 * Static log helpers: part joining, warn and debug writes of a head and value joined by
 * concatParts, and a file-existence check.
 */
package applog;

import static AppLogger.LogMessageBuilder.appendParts;
import static AppLogger.LogMessageBuilder.concatParts;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class LogUtils {
    public static StringBuilder concat(Object... parts) {
        return appendParts(parts);
    }

    /**
     * Null or empty paths give false without touching the file system.
     */
    public static boolean fileExists(String path) {
        return path != null && !path.isEmpty() && new java.io.File(path).exists();
    }

    public static void logConcat(Object head, Object value, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(head, value), t);
    }

    /**
     * The same joining as logConcat, at warn level.
     */
    public static void warn(Object head, Object value, Object tag, Throwable t) {
        Log.w(String.valueOf(tag), concatParts(head, value), t);
    }

    private LogUtils() {
    }
}
