package g9;

import android.util.Log;

/**
 * Log helper of the app: s debug (message, tag), n error (tag, message, throwable).
 */
public final class h_2 {

    private h_2() {
    }

    public static void s(String msg, String tag) {
        Log.d(tag, msg);
    }

    public static void n(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
