/*
 * Debug-level and error-level logging through android.util.Log, with the message built by
 * concatParts from head and value.
 */
package debuglog;

import static AppLogger.LogMessageBuilder.concatParts;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class DebugLog {
    /**
     * A null tag is logged under the tag "null", since String.valueOf turns null into that text.
     */
    public static void debug(Object head, Object value, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(head, value), t);
    }

    public static void error(Object head, Object value, Object tag, Throwable t) {
        Log.e(String.valueOf(tag), concatParts(head, value), t);
    }

    private DebugLog() {
    }
}
