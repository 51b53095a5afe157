/*
 * Writes debug-level lines to android.util.Log, with the tag turned into text by String.valueOf (a
 * null tag logs as "null") and the message built by concatParts.
 */
package controllog;

import static AppLogger.LogMessageBuilder.concatParts;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class ControlLog {
    public static void log(Object head, Object value, Object tag) {
        Log.d(String.valueOf(tag), concatParts(head, value));
    }

    public static void logValue(Object head, Object value, Object tag) {
        Log.d(String.valueOf(tag), concatParts(head, value));
    }

    private ControlLog() {
    }
}
