package com.renvizo.common.utils;

/** Null-safe empty check for text. */
public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
