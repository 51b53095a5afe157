package util;

import static AppLogger.LogMessageBuilder.appendParts;
import static AppLogger.LogMessageBuilder.concatParts;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class StringHelper {
    public static StringBuilder builder(Object... parts) {
        return appendParts(parts);
    }

    public static void logConcat(Object p0, Object p1, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(p0, p1), t);
    }

    private StringHelper() {
    }
}
