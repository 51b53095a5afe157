package logger;

import android.util.Log;
import appcallback.AppRegistry;
import appcallback.ApplicationCallbacks;
import java.util.HashMap;
import java.util.Map;

/** Log helper of the app: writes to android.util.Log and hands events to the registered flavour module (AppRegistry). */
public final class Logger {
    public static void d(Object tag, Object msg, Throwable t) {
        Log.d(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static void e(Object tag, Object msg, Throwable t) {
        Log.e(String.valueOf(tag), String.valueOf(msg), t);
    }

    public static String getCountry() {
        return java.util.Locale.getDefault().getCountry();
    }

    public static void reportEvent(Object event, Object params) {
        report(event, params);
    }

    public static void w(Object tag, Object msg, Throwable t) {
        Log.w(String.valueOf(tag), String.valueOf(msg), t);
    }

    @SuppressWarnings("unchecked")
    private static void report(Object event, Object params) {
        Map<String, Object> map = params instanceof Map ? (Map<String, Object>) params : new HashMap<>();
        for (ApplicationCallbacks callbacks : AppRegistry.Holder.INSTANCE.items) {
            callbacks.reportEvent(String.valueOf(event), map);
        }
    }

    private Logger() {
    }
}
