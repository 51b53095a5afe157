package logging;

/** Log helper of the app: writes to android.util.Log. */
public final class LogMessageBuilder {
    public static String formatNumber(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    private LogMessageBuilder() {
    }
}
