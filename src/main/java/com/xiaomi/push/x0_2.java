package com.xiaomi.push;

import java.util.Locale;

/**
 * The app's own small helper (R8 filed it under this name; not part of Xiaomi push): a play
 * position as m:ss.
 */
public final class x0_2 {
    private x0_2() {
    }

    /** Milliseconds as minutes:seconds, for example 75500 as "01:15". */
    public static String p(long millis) {
        long seconds = Math.max(0L, millis) / 1000L;
        return String.format(Locale.US, "%02d:%02d", seconds / 60L, seconds % 60L);
    }
}
