package util;

/** Log helper of the app: writes to android.util.Log. */
public final class BuilderUtil {
    public static StringBuilder of(Object... parts) {
        StringBuilder sb = parts.length > 0 && parts[0] instanceof StringBuilder ? (StringBuilder) parts[0] : new StringBuilder(parts.length > 0 ? String.valueOf(parts[0]) : "");
        for (int i = 1; i < parts.length; i++) {
            sb.append(parts[i]);
        }
        return sb;
    }

    private BuilderUtil() {
    }
}
