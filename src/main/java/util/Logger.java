package util;

import AppLogger.LogMessageBuilder;
import android.util.Log;

/** Log helper of the app: writes to android.util.Log and hands events to the registered flavour module (AppRegistry). */
public final class Logger {
    public static void log(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void onEvent(Object event) {
        report(event, null);
    }

    private static void report(Object event, Object params) {
        LogMessageBuilder.report(event, params);
    }

    private Logger() {
    }
}
