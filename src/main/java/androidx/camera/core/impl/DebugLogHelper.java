package androidx.camera.core.impl;

import android.util.Log;

/**
 * The app's own outlined log helper (R8 filed it in this package; not part of CameraX): appends
 * the value to the builder and logs it under the tag.
 */
public final class DebugLogHelper {

    public static void appendAndLogDebug(StringBuilder sb, Object value, String tag, Throwable t) {
        Log.d(tag, sb.append(value).toString(), t);
    }

    private DebugLogHelper() {
    }
}
