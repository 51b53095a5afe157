package androidx.core.content.pm;

import android.os.Build;
import android.view.WindowManager;

/**
 * The app's window helpers merged into one class.
 */
public final class c_2 {

    private c_2() {
    }

    /** Lets the window draw into the display cutout on the short edges (Android 9 and later). */
    public static void w(WindowManager.LayoutParams params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }
}
