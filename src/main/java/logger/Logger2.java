/*
 * Static wrappers over android.util.Log at debug, error and info levels. Tag and message pass
 * through String.valueOf, so any object, including null, is accepted.
 */
package logger;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class Logger2 {
    public static void d(Object tag, Object msg) {
        Log.d(String.valueOf(tag), String.valueOf(msg));
    }

    public static void e(Object tag, Object msg, Throwable t) {
        Log.e(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void i(Object tag, Object msg, Throwable t) {
        Log.i(String.valueOf(tag), String.valueOf(msg), t);
    }

    private Logger2() {
    }
}
