/*
 * Creates the SharedPreferences editor only on first access, then reuses it.
 */
package com.renvizo.common.utils

import android.content.SharedPreferences

class SPLazyEditor(private val sp: SharedPreferences) {

    val value: SharedPreferences.Editor by lazy { sp.edit() }
}
