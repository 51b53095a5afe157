package com.renvizo.common.utils;

import android.content.Context;

/** Screen size in px and dp conversion. */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int getScreenWidth() {
        return ScreenUtils2.getScreenWidth();
    }

    public static int getScreenHeight() {
        return ScreenUtils2.getScreenHeight();
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }
}
