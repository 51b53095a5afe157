package com.renvizo.preview.utils

import android.content.Context
import com.renvizo.common.utils.AppUtils

/** Whether a page is opened for the first time since install: true once, then false. */
object FirstInitUtils {

    private const val PREFS = "preview_first_init"
    private const val KEY_DONE = "all_filters_init_done"

    @JvmStatic
    fun isFirstInit(): Boolean {
        val prefs = AppUtils.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (prefs.getBoolean(KEY_DONE, false)) {
            return false
        }
        prefs.edit().putBoolean(KEY_DONE, true).apply()
        return true
    }
}
