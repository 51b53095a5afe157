package prefixlog;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class PrefixLogger {
    public static void log(Object p0, Object p1, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(p0, p1), t);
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

    private PrefixLogger() {
    }
}
