/*
 * Writes the concatParts text of head and value under String.valueOf(tag), at debug level in d and
 * at info level in i.
 */
package logging;

import static AppLogger.LogMessageBuilder.concatParts;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class CameraLog {
    public static void d(Object head, Object value, Object tag) {
        Log.d(String.valueOf(tag), concatParts(head, value));
    }

    public static void i(Object head, Object value, Object tag) {
        Log.i(String.valueOf(tag), concatParts(head, value));
    }

    private CameraLog() {
    }
}
