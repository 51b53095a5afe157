/*
 * Reports two fixed skin flags: preview outer border off, film skin on.
 */
package com.renvizo.common.utils

object SkinUtils {

    @JvmStatic
    fun isPreviewShowOutBorder(): Boolean {
        return false
    }

    @JvmStatic
    fun isFilmSkinEnabled(): Boolean {
        return true
    }
}
