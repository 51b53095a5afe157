package util;

import static AppLogger.LogMessageBuilder.concatParts;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class LogHelper {
    public static void logError(Object p0, Object p1, Object tag, Throwable t) {
        Log.e(String.valueOf(tag), concatParts(p0, p1), t);
    }

    private LogHelper() {
    }
}
