package com.google.common.primitives;

import android.util.Log;

/**
 * The app's own log helper (R8 filed it under this name; not part of Guava): info, error and
 * debug lines under a tag.
 */
public final class b_2 {
    private b_2() {
    }

    public static void H(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void A(String tag, String msg, Throwable error) {
        Log.e(tag, msg, error);
    }

    public static void v(String tag, String msg, Throwable error) {
        Log.d(tag, msg, error);
    }
}
