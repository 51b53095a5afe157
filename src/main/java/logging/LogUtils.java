package logging;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class LogUtils {
    public static StringBuilder buildMessage(Object... parts) {
        StringBuilder sb = parts.length > 0 && parts[0] instanceof StringBuilder ? (StringBuilder) parts[0] : new StringBuilder(parts.length > 0 ? String.valueOf(parts[0]) : "");
        for (int i = 1; i < parts.length; i++) {
            sb.append(parts[i]);
        }
        return sb;
    }

    public static void log(Object p0, Object p1, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(p0, p1), t);
    }

    public static void logError(Object p0, Object p1, Object tag, Throwable t) {
        Log.e(String.valueOf(tag), concatParts(p0, p1), t);
    }

    public static void logException(Object p0, Object p1, Object tag, Throwable t) {
        Log.e(String.valueOf(tag), concatParts(p0, p1), t);
    }

    public static void logFlag(Object p0, Object p1, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(p0, p1), t);
    }

    public static void warn(Object p0, Object p1, Object tag, Throwable t) {
        Log.w(String.valueOf(tag), concatParts(p0, p1), t);
    }

    private static String concatParts(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            Object p = parts[i];
            if (p instanceof Throwable && i + 1 < parts.length && parts[i + 1] instanceof StringBuilder) {
                sb.append(parts[i + 1]).append(((Throwable) p).getMessage());
                i++;
            } else {
                sb.append(p);
            }
        }
        return sb.toString();
    }

    private LogUtils() {
    }
}
