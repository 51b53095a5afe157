/*
 * The app's outlined Android 10 (API 29) calls, filed by R8 under this name: an ExifInterface
 * opened on a File, and turning off the navigation bar's contrast scrim.
 */
package androidx.webkit.internal;

import android.media.ExifInterface;
import android.view.Window;

import java.io.File;
import java.io.IOException;

public final class d {
    private d() {
    }

    public static ExifInterface i(File file) throws IOException {
        return new ExifInterface(file);
    }

    public static void q(Window window) {
        window.setNavigationBarContrastEnforced(false);
    }
}
