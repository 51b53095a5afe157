package shared;

import static AppLogger.LogMessageBuilder.concatParts;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class LogMath {
    /** (a - b) / (c - d): where value c lies between d and a, as a fraction. */
    public static float lerp(float a, float b, float c, float d) {
        return (c - d) / (a - b);
    }

    public static void logFlag(Object head, Object value, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(head, value), t);
    }

    private LogMath() {
    }
}
