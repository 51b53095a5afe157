package logging;

import android.util.Log;

/** Log helper of the app: writes to android.util.Log. */
public final class LogWriter {
    public static void log(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    private LogWriter() {
    }
}
