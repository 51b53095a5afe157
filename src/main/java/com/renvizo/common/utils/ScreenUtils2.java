package com.renvizo.common.utils;

import android.util.DisplayMetrics;

/** Screen size in px, read from the app's display metrics; {@link #refresh()} reads them again. */
public final class ScreenUtils2 {
    private static int width;
    private static int height;

    private ScreenUtils2() {
    }

    public static void prepare() {
        if (width == 0 || height == 0) {
            refresh();
        }
    }

    public static void refresh() {
        DisplayMetrics dm = AppUtils.getContext().getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
    }

    public static int getScreenWidth() {
        refresh();
        return width;
    }

    public static int getScreenHeight() {
        refresh();
        return height;
    }

    public static int width() {
        return getScreenWidth();
    }

    public static int height() {
        return getScreenHeight();
    }

    public static int screenWidth() {
        return getScreenWidth();
    }

    public static int screenHeight() {
        return getScreenHeight();
    }
}
