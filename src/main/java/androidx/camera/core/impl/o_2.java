package androidx.camera.core.impl;

import android.util.Log;

/**
 * The app's own outlined log helper (R8 filed it under this name; not part of CameraX): appends
 * the value to the builder and logs it under the tag.
 */
public final class o_2 {

    public static void a(StringBuilder sb, Object value, String tag, Throwable t) {
        Log.d(tag, sb.append(value).toString(), t);
    }

    private o_2() {
    }
}
