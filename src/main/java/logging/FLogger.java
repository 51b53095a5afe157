package logging;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class FLogger {
    public static void i(Object tag, Object msg, Throwable t) {
        Log.i(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void w(Object tag, Object msg, Throwable t) {
        Log.w(String.valueOf(tag), String.valueOf(msg), t);
    }

    private FLogger() {
    }
}
