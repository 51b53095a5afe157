package AppLogger;

import static AppLogger.LogMessageBuilder.appendParts;

/** Log helper of the app: writes to android.util.Log. */
public final class SimulateDaysClear {
    public static StringBuilder appendValues(Object... parts) {
        return appendParts(parts);
    }

    private SimulateDaysClear() {
    }
}
