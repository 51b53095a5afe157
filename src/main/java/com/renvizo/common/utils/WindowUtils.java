package com.renvizo.common.utils;

import android.app.Activity;

/** The app's window policy for an activity (cutout use, full size). */
public final class WindowUtils {
    private WindowUtils() {
    }

    public static void applyWindowPolicy(Activity activity) {
        DeviceUtils.adjustWindow(activity);
    }
}
