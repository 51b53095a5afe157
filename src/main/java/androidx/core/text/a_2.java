/*
 * Outlined window helper of FlutterAppActivity: j(lp) lets the window draw into the display
 * cutout (short edges), which is what the P-and-later branch of its onResume sets up.
 */
package androidx.core.text;

import android.os.Build;
import android.view.WindowManager;

public final class a_2 {
    private a_2() {
    }

    public static void j(WindowManager.LayoutParams lp) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }
}
