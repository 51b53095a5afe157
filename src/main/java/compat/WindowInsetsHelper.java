package compat;

import android.os.Build;
import android.view.WindowManager;

/**
 * Window set-up of the edge-to-edge bottom sheets (Android 11+): the window may draw into every
 * display cutout, so the sheet reaches the screen's bottom edge.
 */
public final class WindowInsetsHelper {
    private WindowInsetsHelper() {
    }

    public static void updateAttributes(WindowManager.LayoutParams attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
        }
    }

    public static void adjustAttributes(WindowManager.LayoutParams attrs) {
        updateAttributes(attrs);
    }
}
