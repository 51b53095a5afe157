package com.renvizo.common.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

/** Device class and window set-up for activities. */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static int getDeviceLevel() {
        return DeviceLevelUtils.deviceLevel(AppUtils.getContext());
    }

    public static boolean isTablet() {
        return (AppUtils.getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPad() {
        return isTablet();
    }

    /** Whether the app's window has the whole screen (not split-screen or a free-form window). */
    public static boolean isFullScreen() {
        DisplayMetrics app = AppUtils.getContext().getResources().getDisplayMetrics();
        DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
        return Math.max(app.widthPixels, app.heightPixels) >= Math.max(screen.widthPixels, screen.heightPixels)
                && Math.min(app.widthPixels, app.heightPixels) >= Math.min(screen.widthPixels, screen.heightPixels);
    }

    /** Lets the activity draw into the display cutout on the short edges. */
    public static void setupActivity(Activity activity) {
        Window window = activity.getWindow();
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    /** Fits the activity's window to the space it has now (after a size change). */
    public static void adjustWindow(Activity activity) {
        Window window = activity.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        setupActivity(activity);
    }
}
