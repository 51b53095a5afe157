/*
 * Reads the status bar height from the system's status_bar_height dimen resource. When that id is
 * not found, it falls back to 24 dp converted to px.
 */
package com.renvizo.common.utils;

import android.content.Context;

/** The status bar height in px. */
public final class BarUtils {
    private BarUtils() {
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : DensityUtils.dp2px(context, 24f);
    }
}
