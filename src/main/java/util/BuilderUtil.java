package util;

import static AppLogger.LogMessageBuilder.appendParts;

/** Log helper of the app: writes to android.util.Log. */
public final class BuilderUtil {
    public static StringBuilder of(Object... parts) {
        return appendParts(parts);
    }

    private BuilderUtil() {
    }
}
