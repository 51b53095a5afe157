/*
 * Static wrappers over android.util.Log plus event reporting, with no state read by any method.
 * Log methods turn tag and message into text with String.valueOf, so null logs as "null". Both
 * reportEvent forms go through the private report to LogMessageBuilder.report, which hands the
 * event to each callback in AppRegistry.Holder.INSTANCE.items.
 */
package AppLogger;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log and hands events to the registered flavour module (AppRegistry). */
public final class Logger {
    /** The lowest android.util.Log priority the app logs at. */
    public static int logLevel = Log.VERBOSE;

    public static void d(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void debug(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void e(Object tag, Object msg, Throwable t) {
        Log.e(String.valueOf(tag), String.valueOf(msg), t);
    }

    /**
     * Only the message is given, so it logs under the fixed tag "Logger".
     */
    public static void error(Object msg) {
        Log.e("Logger", String.valueOf(msg));
    }

    public static void error(Object tag, Object msg, Throwable t) {
        Log.e(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void i(Object tag, Object msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void i(Object tag, Object msg, Throwable t) {
        Log.i(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void info(Object tag, Object msg, Throwable t) {
        Log.i(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void log(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void logTime(Object tag, Object msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    /**
     * Passing null params makes LogMessageBuilder.report build an empty HashMap, so callbacks get
     * a map, not null; with no callbacks registered nothing happens.
     */
    public static void reportEvent(Object event) {
        report(event, null);
    }

    public static void reportEvent(Object event, Object params) {
        report(event, params);
    }

    public static void w(Object msg) {
        Log.w("Logger", String.valueOf(msg));
    }

    public static void warn(Object tag, Object msg, Throwable t) {
        Log.w(String.valueOf(tag), String.valueOf(msg), t);
    }

    /**
     * The one point where events leave this class, so the reporting target is changed here alone.
     */
    private static void report(Object event, Object params) {
        LogMessageBuilder.report(event, params);
    }

    private Logger() {
    }
}
