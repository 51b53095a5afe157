/*
 * buildMessage forwards the parts to appendParts and returns its StringBuilder. formatMessage
 * joins each part's text with no separator, writing null as "null".
 */
package toolkit;

import static AppLogger.LogMessageBuilder.appendParts;

/** Log helper of the app: writes to android.util.Log. */
public final class StringHelper {
    public static StringBuilder buildMessage(Object... parts) {
        return appendParts(parts);
    }

    public static String formatMessage(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    private StringHelper() {
    }
}
