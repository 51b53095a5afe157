/*
 * Static wrappers over android.util.Log, a view-rounding helper and many event methods. Log
 * methods differ only in level, in tag source and in whether a Throwable is passed; the
 * one-argument debug and log use the fixed tag "AppLogger". Every event method, whatever its name,
 * ends in the private two-argument report, which forwards to LogMessageBuilder.report from the
 * AppLogger package, and the one-argument forms pass null params.
 */
package logging;

import AppLogger.LogMessageBuilder;
import android.util.Log;

/** Log helper of the app: writes to android.util.Log and hands events to the registered flavour module (AppRegistry). */
public final class AppLogger {
    public static void d(Object tag, Object msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void d(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void debug(Object msg) {
        Log.d("AppLogger", String.valueOf(msg));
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

    public static void error(Object tag, Object msg, Throwable t) {
        Log.e(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void i(Object tag, Object msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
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
        Log.d("AppLogger", String.valueOf(msg));
    }

    public static void log(Object tag, Object msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void log(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void logDebug(Object tag, Object msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void logError(Object tag, Object msg, Throwable t) {
        Log.e(String.valueOf(tag), String.valueOf(msg), t);
    }

    /**
     * logEvent and onEvent take params and behave the same as trackEvent(event, params).
     */
    public static void logEvent(Object event, Object params) {
        report(event, params);
    }

    public static void logInfo(Object tag, Object msg, Throwable t) {
        Log.i(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void onEvent(Object event, Object params) {
        report(event, params);
    }

    public static void report(Object event) {
        // This resolves to the private two-argument overload, not back to this public one-argument
        // report.
        report(event, null);
    }

    public static void reportEvent(Object event) {
        report(event, null);
    }

    /** Clips the view to a rounded rectangle of the given radius in px. */
    public static void setRoundOutline(final float radius, android.view.View view) {
        // A null view is ignored rather than causing a failure.
        if (view == null) {
            return;
        }
        // The provider reads the view's width and height each time the outline is requested, so
        // the rounding follows later size changes instead of keeping the size at call time.
        view.setOutlineProvider(new android.view.ViewOutlineProvider() {
            @Override
            public void getOutline(android.view.View v, android.graphics.Outline outline) {
                // Example: a 200×100 view with radius 16 gets a 200×100 rectangle with 16 px
                // corners.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        // Without this the outline would shape only shadows; enabling it clips the drawing to the
        // rounded rectangle.
        view.setClipToOutline(true);
    }

    public static void track(Object event) {
        report(event, null);
    }

    public static void track(Object event, Object params) {
        report(event, params);
    }

    public static void trackEvent(Object event) {
        report(event, null);
    }

    public static void trackEvent(Object event, Object params) {
        report(event, params);
    }

    public static void trackEventWithProperties(Object event, Object params) {
        report(event, params);
    }

    public static void trackEventWithProps(Object event, Object params) {
        report(event, params);
    }

    public static void trackWithProperties(Object event, Object params) {
        report(event, params);
    }

    public static void w(Object tag, Object msg, Throwable t) {
        Log.w(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void warn(Object tag, Object msg, Throwable t) {
        Log.w(String.valueOf(tag), String.valueOf(msg), t);
    }

    /**
     * All the event names in this class funnel to this one call, so routing changes belong only
     * here.
     */
    private static void report(Object event, Object params) {
        LogMessageBuilder.report(event, params);
    }

    private AppLogger() {
    }
}
