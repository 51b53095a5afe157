package com.sensetime.community.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.SystemClock
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Small view helpers of the community screens: dp sizes, navigation bar, soft keyboard, double taps. */
object ToolUtils {

    /** Taps on the same key closer together than this count as a double tap. */
    private const val FAST_CLICK_INTERVAL = 500L

    private val lastClickTimes = HashMap<String, Long>()

    val Int.dp: Int
        @JvmName("intToDp")
        get() = getDp(this)

    @JvmStatic
    fun getDp(dp: Int): Int = getDp(dp.toDouble())

    @JvmStatic
    fun getDp(dp: Double): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5).toInt()

    /** Height of the system navigation bar, 0 when the system declares none. */
    @JvmStatic
    fun getNavigationBarHeight(context: Context): Int {
        val res = context.resources
        val id = res.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    /** Focuses [view] and opens the soft keyboard for it. */
    @JvmStatic
    fun forceShowSoftKeyboard(activity: Activity?, view: View, flags: Int) {
        val context = activity ?: view.context
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        view.requestFocus()
        imm.showSoftInput(view, flags)
    }

    /** True when [key] was tapped less than 500 ms ago; every call records the tap. */
    @JvmStatic
    fun isFastDoubleClick(key: String): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastClickTimes[key]
        lastClickTimes[key] = now
        return last != null && now - last < FAST_CLICK_INTERVAL
    }
}
