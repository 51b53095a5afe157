package support;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class BuilderUtils {
    public static void appendAndLog(Object p0, Object p1, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(p0, p1), t);
    }

    public static String concatAll(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static StringBuilder startBuilder(Object... parts) {
        StringBuilder sb = parts.length > 0 && parts[0] instanceof StringBuilder ? (StringBuilder) parts[0] : new StringBuilder(parts.length > 0 ? String.valueOf(parts[0]) : "");
        for (int i = 1; i < parts.length; i++) {
            sb.append(parts[i]);
        }
        return sb;
    }

    public static StringBuilder startBuilderWithLong(Object... parts) {
        StringBuilder sb = parts.length > 0 && parts[0] instanceof StringBuilder ? (StringBuilder) parts[0] : new StringBuilder(parts.length > 0 ? String.valueOf(parts[0]) : "");
        for (int i = 1; i < parts.length; i++) {
            sb.append(parts[i]);
        }
        return sb;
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

    private BuilderUtils() {
    }
}
