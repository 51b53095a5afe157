package logging;

import static AppLogger.LogMessageBuilder.concatParts;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class LogHelper {
    public static void logAppended(Object head, Object value, Object tag) {
        Log.d(String.valueOf(tag), concatParts(head, value));
    }

    public static void logBoolean(Object p0, Object p1, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(p0, p1), t);
    }

    public static void logJoined(Object p0, Object p1, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(p0, p1), t);
    }

    private LogHelper() {
    }
}
