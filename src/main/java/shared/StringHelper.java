package shared;

import static AppLogger.LogMessageBuilder.appendParts;

/** Log helper of the app: writes to android.util.Log. */
public final class StringHelper {
    public static StringBuilder build(Object... parts) {
        return appendParts(parts);
    }

    private StringHelper() {
    }
}
