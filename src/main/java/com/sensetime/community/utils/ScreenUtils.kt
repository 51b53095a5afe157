package com.sensetime.community.utils

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

/** Screen sizes in pixels. */
object ScreenUtils {

    /** Full height of the display, system bars included. */
    @JvmStatic
    fun getScreenRealHeight(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            ?: return context.resources.displayMetrics.heightPixels
        val point = Point()
        @Suppress("DEPRECATION")
        wm.defaultDisplay.getRealSize(point)
        return point.y
    }

    /** Width of the area the app draws in. */
    @JvmStatic
    fun getScreenDisplayWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
