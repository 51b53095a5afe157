package analytics;

import appcallback.AppRegistry;
import appcallback.ApplicationCallbacks;
import java.util.HashMap;
import java.util.Map;

/** Log helper of the app: writes to android.util.Log and hands events to the registered flavour module (AppRegistry). */
public final class Logger2 {
    public static void track(Object event, Object params) {
        report(event, params);
    }

    public static void trackEvent(Object event, Object params) {
        report(event, params);
    }

    @SuppressWarnings("unchecked")
    private static void report(Object event, Object params) {
        Map<String, Object> map = params instanceof Map ? (Map<String, Object>) params : new HashMap<>();
        for (ApplicationCallbacks callbacks : AppRegistry.Holder.INSTANCE.items) {
            callbacks.reportEvent(String.valueOf(event), map);
        }
    }

    private Logger2() {
    }
}
