/*
 * Static wrappers over android.util.Log at debug, info, warn and error level, in several names and
 * in two-argument and throwable-taking overloads. Each tag and message goes through
 * String.valueOf, so null arguments are logged as "null". The event methods all end in the private
 * report, which passes event and params to LogMessageBuilder.report. getCountry reads the default
 * locale.
 */
package applogger;

import AppLogger.LogMessageBuilder;
import android.util.Log;

/** Log helper of the app: writes to android.util.Log and hands events to the registered flavour module (AppRegistry). */
public final class Logger2 {
    /**
     * The two-argument overloads call Log without a throwable; the three-argument ones attach it.
     */
    public static void d(Object tag, Object msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void d(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void debug(Object tag, Object msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void debug(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void e(Object tag, Object msg, Throwable t) {
        Log.e(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void error(Object tag, Object msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    public static void error(Object tag, Object msg, Throwable t) {
        Log.e(String.valueOf(tag), String.valueOf(msg), t);
    }

    /**
     * Single-argument event methods pass null as params, so report receives (event, null).
     */
    public static void event(Object event) {
        report(event, null);
    }

    /**
     * Country code of the default locale; Locale gives an empty string when it has none.
     */
    public static String getCountry() {
        return java.util.Locale.getDefault().getCountry();
    }

    public static void i(Object tag, Object msg, Throwable t) {
        Log.i(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void info(Object tag, Object msg, Throwable t) {
        Log.i(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void logDebug(Object tag, Object msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void logDebug(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void logError(Object tag, Object msg, Throwable t) {
        Log.e(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void logEvent(Object event, Object params) {
        report(event, params);
    }

    public static void logInfo(Object tag, Object msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void logInfo(Object tag, Object msg, Throwable t) {
        Log.i(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void logWarn(Object tag, Object msg, Throwable t) {
        Log.w(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void trackEvent(Object event) {
        report(event, null);
    }

    /**
     * Passes both arguments on unchanged, like logEvent and trackEventWithProperties.
     */
    public static void trackEvent(Object event, Object params) {
        report(event, params);
    }

    public static void trackEventWithProperties(Object event, Object params) {
        report(event, params);
    }

    public static void trackSimpleEvent(Object event) {
        report(event, null);
    }

    public static void w(Object tag, Object msg, Throwable t) {
        Log.w(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void warn(Object tag, Object msg, Throwable t) {
        Log.w(String.valueOf(tag), String.valueOf(msg), t);
    }

    /**
     * The only route from this class to LogMessageBuilder.report; every event method ends here.
     */
    private static void report(Object event, Object params) {
        LogMessageBuilder.report(event, params);
    }

    private Logger2() {
    }
}
