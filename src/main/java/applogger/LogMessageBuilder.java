/*
 * Joins any number of parts into one text: three methods hand the parts to appendParts and return
 * a StringBuilder, and two join them here into a String.
 */
package applogger;

import static AppLogger.LogMessageBuilder.appendParts;

/** Log helper of the app: writes to android.util.Log. */
public final class LogMessageBuilder {
    public static StringBuilder begin(Object... parts) {
        return appendParts(parts);
    }

    public static StringBuilder build(Object... parts) {
        return appendParts(parts);
    }

    public static StringBuilder builder(Object... parts) {
        return appendParts(parts);
    }

    /**
     * Each part is appended with StringBuilder.append(Object), so format("a", 1, null) gives
     * "a1null"; no parts give "".
     */
    public static String format(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * Same joining as format.
     */
    public static String formatCount(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    private LogMessageBuilder() {
    }
}
