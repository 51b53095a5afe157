package applog;

import static AppLogger.LogMessageBuilder.appendParts;

/** Log helper of the app: writes to android.util.Log. */
public final class StringUtils {
    public static StringBuilder concat(Object... parts) {
        return appendParts(parts);
    }

    private StringUtils() {
    }
}
