package util;

/** Log helper of the app: writes to android.util.Log. */
public final class StringUtils {
    public static String concat(Object a, Object b) {
        return String.valueOf(a) + b;
    }

    public static StringBuilder concat(Object a, Object b, Object c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    private StringUtils() {
    }
}
