/*
 * Static string and log helpers. startBuilder and startBuilderWithLong both return the builder
 * from LogMessageBuilder.appendParts.
 */
package support;

import static AppLogger.LogMessageBuilder.appendParts;
import static AppLogger.LogMessageBuilder.concatParts;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class BuilderUtils {
    public static void appendAndLog(Object head, Object value, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(head, value), t);
    }

    /**
     * Parts are appended with no separator, and a null part appears as "null": ("a", 1, null)
     * gives "a1null".
     */
    public static String concatAll(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static StringBuilder startBuilder(Object... parts) {
        return appendParts(parts);
    }

    public static StringBuilder startBuilderWithLong(Object... parts) {
        return appendParts(parts);
    }

    private BuilderUtils() {
    }
}
