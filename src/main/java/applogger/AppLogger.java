package applogger;

import AppLogger.LogMessageBuilder;
import android.util.Log;

/** Log helper of the app: writes to android.util.Log and hands events to the registered flavour module (AppRegistry). */
public final class AppLogger {
    public static void debug(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void reportEvent(Object event, Object params) {
        report(event, params);
    }

    public static void warn(Object tag, Object msg, Throwable t) {
        Log.w(String.valueOf(tag), String.valueOf(msg), t);
    }

    private static void report(Object event, Object params) {
        LogMessageBuilder.report(event, params);
    }

    private AppLogger() {
    }
}
