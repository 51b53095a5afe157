/*
 * Stateless string and file helpers plus one debug log call. appendAll and join give the same
 * result, joining each part's text with no separator.
 */
package support;

import static AppLogger.LogMessageBuilder.concatParts;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class MiscUtils {
    public static String appendAll(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // StringBuilder.append(Object) writes a null part as "null", so ("a", null, 1) gives
            // "anull1".
            sb.append(part);
        }
        return sb.toString();
    }

    public static boolean fileExists(String path) {
        // A null or empty path returns false before the file system is touched.
        return path != null && !path.isEmpty() && new java.io.File(path).exists();
    }

    public static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static void logBoolean(Object head, Object value, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(head, value), t);
    }

    private MiscUtils() {
    }
}
