package aa;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class Logger {
    public static void info(Object tag, Object msg, Throwable t) {
        Log.i(String.valueOf(tag), String.valueOf(msg), t);
    }

    private Logger() {
    }
}
