/*
 * Static wrappers over android.util.Log, a duration formatter and event methods. Many names share
 * one behaviour: w, warn, warning, logWarn and logWarning all write warning entries, and d, debug
 * and log write debug ones. Tag and message pass through String.valueOf, and the one-argument log
 * uses the fixed tag "Logger2". Every event method forwards through the private report to
 * LogMessageBuilder.report from the AppLogger package, with null params in the one-argument forms.
 */
package logging;

import AppLogger.LogMessageBuilder;
import android.util.Log;

/** Log helper of the app: writes to android.util.Log and hands events to the registered flavour module (AppRegistry). */
public final class Logger2 {
    public static void d(Object tag, Object msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void debug(Object tag, Object msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void debug(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void e(Object tag, Object msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    public static void e(Object tag, Object msg, Throwable t) {
        Log.e(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void error(Object tag, Object msg, Throwable t) {
        Log.e(String.valueOf(tag), String.valueOf(msg), t);
    }

    /** Seconds as m:ss (h:mm:ss from one hour on). */
    public static String formatDuration(long seconds) {
        // Negative seconds clamp to zero, so -5 formats as 0:00.
        long s = Math.max(0, seconds);
        // From 3600 on, hours appear and minutes wrap: 3725 gives 1:02:05, while 3599 gives 59:59.
        if (s >= 3600) {
            return String.format(java.util.Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        // Minutes are unpadded and seconds have two digits, so 65 gives 1:05.
        return String.format(java.util.Locale.US, "%d:%02d", s / 60, s % 60);
    }

    public static void i(Object tag, Object msg, Throwable t) {
        Log.i(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void info(Object tag, Object msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void info(Object tag, Object msg, Throwable t) {
        Log.i(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void log(Object msg) {
        Log.d("Logger2", String.valueOf(msg));
    }

    public static void log(Object tag, Object msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void log(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void logError(Object tag, Object msg, Throwable t) {
        Log.e(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void logInfo(Object tag, Object msg, Throwable t) {
        Log.i(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void logWarn(Object tag, Object msg, Throwable t) {
        Log.w(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void logWarning(Object tag, Object msg, Throwable t) {
        Log.w(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void track(Object event) {
        // track, trackEvent and trackSimpleEvent with one argument all send the event with null
        // params.
        report(event, null);
    }

    public static void trackEvent(Object event) {
        report(event, null);
    }

    public static void trackEvent(Object event, Object params) {
        report(event, params);
    }

    public static void trackEventWithProps(Object event, Object params) {
        report(event, params);
    }

    public static void trackSimpleEvent(Object event) {
        report(event, null);
    }

    public static void w(Object tag, Object msg) {
        Log.w(String.valueOf(tag), String.valueOf(msg));
    }

    public static void w(Object tag, Object msg, Throwable t) {
        Log.w(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void warn(Object tag, Object msg, Throwable t) {
        Log.w(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void warning(Object tag, Object msg, Throwable t) {
        Log.w(String.valueOf(tag), String.valueOf(msg), t);
    }

    private static void report(Object event, Object params) {
        // This is the sole exit for events, so a change of event routing is made only here.
        LogMessageBuilder.report(event, params);
    }

    /**
     * The private constructor keeps the class to its static methods.
     */
    private Logger2() {
    }
}
