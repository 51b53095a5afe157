/*
 * Static helpers that log through android.util.Log or build strings; they share no state and can
 * be called in any order. The four-argument log methods join head and value with
 * LogMessageBuilder.concatParts before logging under the given tag.
 */
package AppLogger;

import static AppLogger.LogMessageBuilder.concatParts;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class LogUtils {
    /**
     * A null or empty path returns false without touching the file system; any other path goes to
     * File.exists, a relative one resolved against the process working directory.
     */
    public static boolean fileExists(String path) {
        return path != null && !path.isEmpty() && new java.io.File(path).exists();
    }

    /**
     * Each part goes through StringBuilder.append(Object), so a null part becomes "null" and no
     * parts give "".
     */
    public static String appendAndBuild(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /** The string the report signature is made over: path, sorted query and body, one a line. */
    public static String buildSigningString(String urlPath, String queryString, String requestBody) {
        // Joins the three values as given, with a newline between each; string concatenation turns
        // a null argument into "null", e.g. ("/a", "x=1", "") gives "/a\nx=1\n".
        return urlPath + "\n" + queryString + "\n" + requestBody;
    }

    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static void debug(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void error(Object tag, Object msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    public static String format(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static boolean isFileExists(String path) {
        return path != null && !path.isEmpty() && new java.io.File(path).exists();
    }

    public static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * concatParts gives head then value, e.g. ("count=", 3) logs "count=3"; only a Throwable head
     * followed by a StringBuilder value swaps to the builder text plus the throwable's message.
     */
    public static void logBoolean(Object head, Object value, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(head, value), t);
    }

    public static void logError(Object head, Object value, Object tag, Throwable t) {
        Log.e(String.valueOf(tag), concatParts(head, value), t);
    }

    public static void logString(Object head, Object value, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(head, value), t);
    }

    public static void logWithFlag(Object head, Object value, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(head, value), t);
    }

    public static void warn(Object tag, Object msg, Throwable t) {
        Log.w(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void warnWithValue(Object head, Object value, Object tag, Throwable t) {
        Log.w(String.valueOf(tag), concatParts(head, value), t);
    }

    private LogUtils() {
    }
}
