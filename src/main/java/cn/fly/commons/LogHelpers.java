package cn.fly.commons;

import android.util.Log;

/**
 * The app's own outlined helpers (R8 filed them in this package; not part of MobSDK): log lines
 * built from a prefix or builder and a value.
 */
public final class LogHelpers {

    /** Logs the builder with the throwable's message appended, as an error. */
    public static void appendMessageAndLogError(Throwable e, StringBuilder sb, String tag, Throwable t) {
        sb.append(e == null ? null : e.getMessage());
        Log.e(tag, sb.toString(), t);
    }

    public static void logInfo(Object a, Object b, Object c, String tag, Throwable t) {
        Log.i(tag, String.valueOf(a) + b + c, t);
    }

    public static void logError(Object prefix, Object value, String tag, Throwable t) {
        Log.e(tag, String.valueOf(prefix) + value, t);
    }

    public static void appendAndLogDebug(StringBuilder sb, Object value, String tag) {
        Log.d(tag, sb.append(value).toString());
    }

    public static void appendAndLogInfo(StringBuilder sb, Object value, String tag, Throwable t) {
        Log.i(tag, sb.append(value).toString(), t);
    }

    public static void appendAndLogDebug(StringBuilder sb, Object value, String tag, Throwable t) {
        Log.d(tag, sb.append(value).toString(), t);
    }

    private LogHelpers() {
    }
}
