package androidx.paging;

import android.util.Log;
import android.view.View;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import appcallback.AppRegistry;
import appcallback.ApplicationCallbacks;

/**
 * The app's own outlined helpers (R8 filed them in this package; not part of androidx.paging):
 * log lines built from a prefix and a value, analytics events, small map/animation helpers.
 */
public final class AppHelpers {

    /** Appends a, b, c, e to the builder. */
    public static void appendAll(StringBuilder sb, Object a, Object b, Object c, Object e) {
        sb.append(a).append(b).append(c).append(e);
    }

    public static void logDebug(Object prefix, Object value, String tag) {
        Log.d(tag, String.valueOf(prefix) + value);
    }

    /** (value / step) * multiple: the value aligned down to a multiple. */
    public static int alignDown(int value, int unused, int step, int multiple) {
        return value / step * multiple;
    }

    /** Puts two entries into the map: key1 = value1, key2 = value2. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void putTwo(Object value1, Map map, String key1, Object value2, String key2) {
        map.put(key1, value1);
        map.put(key2, value2);
    }

    /** Logs the builder with the throwable's message appended, as an error. */
    public static void appendMessageAndLogError(Throwable e, StringBuilder sb, String tag) {
        sb.append(e == null ? null : e.getMessage());
        Log.e(tag, sb.toString(), e);
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static HashMap<String, Object> mapOf(String key, Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /** Animates the view's rotation to the given degrees. */
    public static void animateRotation(View view, float rotation, long duration) {
        if (view != null) {
            view.animate().rotation(rotation).setDuration(duration).start();
        }
    }

    public static void logDebug(Object prefix, Object value, String tag, Throwable t) {
        Log.d(tag, String.valueOf(prefix) + value, t);
    }

    public static void logInfo(Object prefix, Object value, String tag, Throwable t) {
        Log.i(tag, String.valueOf(prefix) + value, t);
    }

    /** Reports the analytics event with one parameter, key = value. */
    public static void reportEvent(String key, Object value, String event) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        for (ApplicationCallbacks callbacks : AppRegistry.Holder.INSTANCE.items) {
            callbacks.reportEvent(event, map);
        }
    }

    private AppHelpers() {
    }
}
