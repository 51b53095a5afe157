/*
 * Static wrappers over android.util.Log plus two event methods. Every log method passes tag and
 * message through String.valueOf, and both event methods funnel into one private report step that
 * forwards to LogMessageBuilder.report from the AppLogger package.
 */
package log;

import AppLogger.LogMessageBuilder;
import android.util.Log;

/** Log helper of the app: writes to android.util.Log and hands events to the registered flavour module (AppRegistry). */
public final class Logger2 {
    public static void debug(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void error(Object tag, Object msg, Throwable t) {
        Log.e(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void info(Object tag, Object msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void info(Object tag, Object msg, Throwable t) {
        Log.i(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void log(Object tag, Object msg, Throwable t) {
        // log writes at debug level, the same as debug.
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void trackEvent(Object event) {
        // Passes null as params, so trackEvent(e) is the same as trackEventParams(e, null).
        report(event, null);
    }

    public static void trackEventParams(Object event, Object params) {
        report(event, params);
    }

    public static void warn(Object tag, Object msg, Throwable t) {
        Log.w(String.valueOf(tag), String.valueOf(msg), t);
    }

    /**
     * This is the single forwarding point, so changing where events go touches only this method.
     */
    private static void report(Object event, Object params) {
        LogMessageBuilder.report(event, params);
    }

    private Logger2() {
    }
}
