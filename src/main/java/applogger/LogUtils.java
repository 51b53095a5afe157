/*
 * Error-level log writes of a head and value joined by concatParts, plain part joining, and a tail
 * trim of text.
 */
package applogger;

import static AppLogger.LogMessageBuilder.concatParts;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class LogUtils {
    /**
     * Parts are appended in order and a null part becomes "null", for example ("took ", 12, "ms")
     * gives "took 12ms".
     */
    public static String appendDuration(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static void error(Object head, Object value, Object tag, Throwable t) {
        Log.e(String.valueOf(tag), concatParts(head, value), t);
    }

    public static String format(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static void logError(Object head, Object value, Object tag, Throwable t) {
        Log.e(String.valueOf(tag), concatParts(head, value), t);
    }

    /** Drops {@code count} characters from the end of the price text, from {@code from} on. */
    public static String trimTail(String text, int count, int from) {
        // Null text, or text too short to keep anything from from on, comes back unchanged; for
        // example "abcdef" with count 2 and from 1 passes (6 - 2 = 4, not below 1) and gives
        // "bcd".
        if (text == null || text.length() - count < from) {
            return text;
        }
        return text.substring(from, text.length() - count);
    }

    private LogUtils() {
    }
}
