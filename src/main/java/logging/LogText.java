package logging;

import static AppLogger.LogMessageBuilder.appendParts;
import static AppLogger.LogMessageBuilder.concatParts;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class LogText {
    public static StringBuilder join(Object... parts) {
        return appendParts(parts);
    }

    public static void logJoined(Object p0, Object p1, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(p0, p1), t);
    }

    private LogText() {
    }
}
