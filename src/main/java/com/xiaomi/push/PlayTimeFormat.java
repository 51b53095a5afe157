package com.xiaomi.push;

import java.util.Locale;

/**
 * The app's own small helper (R8 filed it in this package; not part of Xiaomi push): a play
 * position as m:ss.
 */
public final class PlayTimeFormat {
    private PlayTimeFormat() {
    }

    /** Milliseconds as minutes:seconds, for example 75500 as "01:15". */
    public static String format(long millis) {
        long seconds = Math.max(0L, millis) / 1000L;
        return String.format(Locale.US, "%02d:%02d", seconds / 60L, seconds % 60L);
    }
}
