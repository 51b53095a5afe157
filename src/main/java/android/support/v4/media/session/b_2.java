package android.support.v4.media.session;

import android.view.Window;

/** The app's own window helpers (R8 filed them under this name; not part of androidx.media). */
public final class b_2 {
    private b_2() {
    }

    /** No contrast scrim behind a transparent status bar (API 29+). */
    public static void i(Window window) {
        window.setStatusBarContrastEnforced(false);
    }
}
