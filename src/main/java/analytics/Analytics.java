package analytics;

import AppLogger.LogMessageBuilder;

/** Log helper of the app: writes to android.util.Log and hands events to the registered flavour module (AppRegistry). */
public final class Analytics {
    public static void onEvent(Object event) {
        report(event, null);
    }

    public static void onEvent(Object event, Object params) {
        report(event, params);
    }

    public static void report(Object event) {
        report(event, null);
    }

    public static void track(Object event, Object params) {
        report(event, params);
    }

    private static void report(Object event, Object params) {
        LogMessageBuilder.report(event, params);
    }

    private Analytics() {
    }
}
