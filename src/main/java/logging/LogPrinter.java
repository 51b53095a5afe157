package logging;

import static AppLogger.LogMessageBuilder.concatParts;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class LogPrinter {
    public static void logWithFlag(Object p0, Object p1, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(p0, p1), t);
    }

    public static void logWithValue(Object p0, Object p1, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(p0, p1), t);
    }

    private LogPrinter() {
    }
}
