package androidx.paging;

import android.util.Log;
import android.view.View;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import appcallback.AppRegistry;
import appcallback.ApplicationCallbacks;

/**
 * The app's own outlined helpers (R8 filed them under this name; not part of androidx.paging):
 * log lines built from a prefix and a value, analytics events, small map/animation helpers.
 */
public final class d {

    /** Appends a, b, c, e to the builder. */
    public static void A(StringBuilder sb, Object a, Object b, Object c, Object e) {
        sb.append(a).append(b).append(c).append(e);
    }

    /** Appends the value and logs the builder under the tag. */
    public static void B(StringBuilder sb, Object value, String tag) {
        sb.append(value);
        Log.d(tag, sb.toString());
    }

    public static void D(Object prefix, Object value, String tag) {
        Log.d(tag, String.valueOf(prefix) + value);
    }

    /** (value / step) * multiple: the value aligned down to a multiple. */
    public static int b(int value, int unused, int step, int multiple) {
        return value / step * multiple;
    }

    /** Puts two entries into the map: key1 = value1, key2 = value2. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void h(Object value1, Map map, String key1, Object value2, String key2) {
        map.put(key1, value1);
        map.put(key2, value2);
    }

    /** Puts two entries into the map: key1 = value1, key2 = value2. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void q(Object value1, Map map, String key1, Object value2, String key2) {
        map.put(key1, value1);
        map.put(key2, value2);
    }

    /** Logs the builder with the throwable's message appended, as an error. */
    public static void i(Throwable e, StringBuilder sb, String tag) {
        sb.append(e == null ? null : e.getMessage());
        Log.e(tag, sb.toString(), e);
    }

    public static boolean k(String path) {
        return path != null && new File(path).exists();
    }

    public static HashMap<String, Object> p(String key, Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /** Animates the view's rotation to the given degrees. */
    public static void r(View view, float rotation, long duration) {
        if (view != null) {
            view.animate().rotation(rotation).setDuration(duration).start();
        }
    }

    public static void t(Object prefix, Object value, String tag, Throwable t) {
        Log.d(tag, String.valueOf(prefix) + value, t);
    }

    public static void v(Object prefix, Object value, String tag, Throwable t) {
        Log.i(tag, String.valueOf(prefix) + value, t);
    }

    /** Reports the analytics event with one parameter, key = value. */
    public static void x(String key, Object value, String event) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        for (ApplicationCallbacks callbacks : AppRegistry.Holder.INSTANCE.items) {
            callbacks.reportEvent(event, map);
        }
    }

    public static void y(Object prefix, Object value, String tag, Throwable t) {
        Log.i(tag, String.valueOf(prefix) + value, t);
    }

    private d() {
    }
}
