/*
 * The app's merged helper class (R8 filed it under cn.fly.commons): one-line logs built from a
 * prefix, a value and a suffix; a route postcard; and adding a named value to a request's list.
 */
package cn.fly.commons;

import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.mob.tools.network.KVPair;

import java.util.List;

public final class CommonsLog {
    private CommonsLog() {
    }

    /** Adds name=value to a request's parameter list. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void addParam(String name, String value, List params) {
        params.add(new KVPair<>(name, value));
    }

    public static Postcard build(String path) {
        return ARouter.getInstance().build(path);
    }

    public static void log(String prefix, Object value, String tag, Throwable t) {
        Log.d(tag, prefix + value, t);
    }

    public static void log(String prefix, Object value, String suffix, String tag, Throwable t) {
        Log.d(tag, prefix + value + suffix, t);
    }

    public static void logInfo(String prefix, Object value, String suffix, String tag, Throwable t) {
        Log.i(tag, prefix + value + suffix, t);
    }

    public static void logProgress(String prefix, int value, String suffix, String tag, Throwable t) {
        Log.d(tag, prefix + value + suffix, t);
    }

    public static void logError(String prefix, Object value, String tag, Throwable t) {
        Log.e(tag, prefix + value, t);
    }

    public static void w(String prefix, Object value, String tag) {
        Log.w(tag, prefix + value);
    }
}
