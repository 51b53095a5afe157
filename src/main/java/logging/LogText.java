/*
 * join returns LogMessageBuilder.appendParts for the given parts unchanged. logJoined logs the
 * concatParts text of head and value at debug level under tag.
 */
package logging;

import static AppLogger.LogMessageBuilder.appendParts;
import static AppLogger.LogMessageBuilder.concatParts;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class LogText {
    public static StringBuilder join(Object... parts) {
        return appendParts(parts);
    }

    public static void logJoined(Object head, Object value, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(head, value), t);
    }

    private LogText() {
    }
}
