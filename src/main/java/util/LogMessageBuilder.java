package util;

/** Log helper of the app: writes to android.util.Log. */
public final class LogMessageBuilder {
    public static Object getElement(java.util.List<?> list, int index) {
        return list.get(index);
    }

    private LogMessageBuilder() {
    }
}
