/*
 * Builds text from parts through AppLogger's LogMessageBuilder and logs a two-part message at
 * debug level under a given tag.
 */
package util;

import static AppLogger.LogMessageBuilder.appendParts;
import static AppLogger.LogMessageBuilder.concatParts;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class StringHelper {
    public static StringBuilder builder(Object... parts) {
        return appendParts(parts);
    }

    public static void logConcat(Object head, Object value, Object tag, Throwable t) {
        // The tag goes through String.valueOf, so a null tag logs under "null"; the message is the
        // concatParts of head and value.
        Log.d(String.valueOf(tag), concatParts(head, value), t);
    }

    private StringHelper() {
    }
}
