package applog;

import static AppLogger.LogMessageBuilder.appendParts;
import static AppLogger.LogMessageBuilder.concatParts;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class LogFormat {
    public static StringBuilder buildMessage(Object... parts) {
        return appendParts(parts);
    }

    public static void logError(Object p0, Object p1, Object tag, Throwable t) {
        Log.e(String.valueOf(tag), concatParts(p0, p1), t);
    }

    public static void logErrorMessage(Object p0, Object p1, Object tag, Throwable t) {
        Log.e(String.valueOf(tag), concatParts(p0, p1), t);
    }

    public static void logFlag(Object p0, Object p1, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(p0, p1), t);
    }

    private LogFormat() {
    }
}
