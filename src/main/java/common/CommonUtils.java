package common;

import AppLogger.LogMessageBuilder;
import android.util.Log;

/** Log helper of the app: writes to android.util.Log and hands events to the registered flavour module (AppRegistry). */
public final class CommonUtils {
    /** Seconds as m:ss (h:mm:ss from one hour on). */
    public static String formatDuration(long seconds) {
        long s = Math.max(0, seconds);
        if (s >= 3600) {
            return String.format(java.util.Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(java.util.Locale.US, "%d:%02d", s / 60, s % 60);
    }

    public static void logDebug(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void logWarn(Object tag, Object msg, Throwable t) {
        Log.w(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void trackEvent(Object event) {
        report(event, null);
    }

    private static void report(Object event, Object params) {
        LogMessageBuilder.report(event, params);
    }

    private CommonUtils() {
    }
}
