package com.renvizo.common.utils;

import com.renvizo.common.global.SPGlobal;

/** Boolean flags in the app's package preferences; a flag is set once and stays set. */
public final class PreferenceUtils {
    private PreferenceUtils() {
    }

    public static boolean getBoolean(String key) {
        return SPGlobal.getPackageSPUtils().getBoolean(key, false);
    }

    public static boolean getFlag(String key) {
        return getBoolean(key);
    }

    public static boolean isFlagSet(String key) {
        return getBoolean(key);
    }

    public static void putBoolean(String key) {
        SPGlobal.getPackageSPUtils().putBoolean(key, true);
    }

    public static void setFlag(String key) {
        putBoolean(key);
    }
}
