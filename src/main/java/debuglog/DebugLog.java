package debuglog;

import static AppLogger.LogMessageBuilder.concatParts;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class DebugLog {
    public static void debug(Object p0, Object p1, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(p0, p1), t);
    }

    public static void error(Object p0, Object p1, Object tag, Throwable t) {
        Log.e(String.valueOf(tag), concatParts(p0, p1), t);
    }

    private DebugLog() {
    }
}
