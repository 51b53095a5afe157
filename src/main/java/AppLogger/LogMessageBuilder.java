package AppLogger;

import android.util.Log;
import appcallback.AppRegistry;
import appcallback.ApplicationCallbacks;
import java.util.HashMap;
import java.util.Map;

/** Log helper of the app: writes to android.util.Log; events go to the registered flavour module (AppRegistry). */
public final class LogMessageBuilder {
    public static void appendAndLog(Object head, Object value, Object tag, Throwable t) {
        Log.d(String.valueOf(tag), concatParts(head, value), t);
    }

    public static StringBuilder begin(Object... parts) {
        return appendParts(parts);
    }

    public static StringBuilder build(Object... parts) {
        return appendParts(parts);
    }

    public static StringBuilder format(Object... parts) {
        return appendParts(parts);
    }

    /** The directory path with a trailing separator, for appending a file name. */
    public static StringBuilder getDir(String dir) {
        return new StringBuilder(dir == null ? "" : dir);
    }

    public static Object getElement(java.util.List<?> list, int index) {
        return list.get(index);
    }

    public static StringBuilder of(Object... parts) {
        return appendParts(parts);
    }

    public static String concatParts(Object... parts) {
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

    /** The parts appended to the first one when it is a StringBuilder, else to a new one. */
    public static StringBuilder appendParts(Object... parts) {
        StringBuilder sb = parts.length > 0 && parts[0] instanceof StringBuilder ? (StringBuilder) parts[0] : new StringBuilder(parts.length > 0 ? String.valueOf(parts[0]) : "");
        for (int i = 1; i < parts.length; i++) {
            sb.append(parts[i]);
        }
        return sb;
    }

    /** Hands an event and its parameters (a Map, else none) to each registered flavour module. */
    @SuppressWarnings("unchecked")
    public static void report(Object event, Object params) {
        Map<String, Object> map = params instanceof Map ? (Map<String, Object>) params : new HashMap<>();
        for (ApplicationCallbacks callbacks : AppRegistry.Holder.INSTANCE.items) {
            callbacks.reportEvent(String.valueOf(event), map);
        }
    }

    private LogMessageBuilder() {
    }
}
