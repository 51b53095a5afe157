package helper;

import static AppLogger.LogMessageBuilder.concatParts;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class IntLogger {
    public static void log(Object head, Object value, Object tag) {
        Log.d(String.valueOf(tag), concatParts(head, value));
    }

    private IntLogger() {
    }
}
