package androidx.webkit.internal;

import android.view.WindowManager;

/** The app's own window helpers (R8 filed them under this name; not part of androidx.webkit). */
public final class c {
    private c() {
    }

    /** Lets the window draw into the display cutout on the short edges (API 28+). */
    public static void r(WindowManager.LayoutParams attributes) {
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
