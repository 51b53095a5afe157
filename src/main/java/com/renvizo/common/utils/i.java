package com.renvizo.common.utils;

import android.util.Log;

/** The app's own outlined log helpers (R8 named this class "i"). */
public final class i {
    private i() {
    }

    public static void b0(String tag, Object msg, Throwable t) {
        Log.d(tag, String.valueOf(msg), t);
    }

    public static void e0(String tag, Object msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void h0(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
