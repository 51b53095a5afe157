/*
 * Same shape as the other log wrappers, plus two time-formatting helpers. Every tag and message
 * goes through String.valueOf. track and trackEvent both reach LogMessageBuilder.report, with
 * track sending null params.
 */
package toolkit;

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

    /** Milliseconds as mm:ss. */
    public static String formatTime(long millis) {
        // Negative input clamps to zero and the sub-second part is dropped, so 125999 ms gives 125
        // s, shown as "02:05". Minutes are not wrapped at 59, so 3600000 ms gives "60:00".
        long s = Math.max(0, millis) / 1000;
        return String.format(java.util.Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public static String formatTimestamp(long millis) {
        // A new SimpleDateFormat is built on each call, so callers on different threads never
        // share one. The text uses the device's default locale and time zone.
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).format(new java.util.Date(millis));
    }

    public static void info(Object tag, Object msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void log(Object msg) {
        Log.d("Logger2", String.valueOf(msg));
    }

    public static void track(Object event) {
        report(event, null);
    }

    public static void trackEvent(Object event, Object params) {
        report(event, params);
    }

    public static void warn(Object tag, Object msg, Throwable t) {
        Log.w(String.valueOf(tag), String.valueOf(msg), t);
    }

    private static void report(Object event, Object params) {
        LogMessageBuilder.report(event, params);
    }

    private Logger2() {
    }
}
