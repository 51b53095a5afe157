package com.renvizo.preview.utils

import com.renvizo.preview.db.ResourceDataBase
import com.renvizo.preview.db.entity.ThemeEntity

/**
 * Whether a saved fitting can be restored: a fitting without a resource key is dropped, and so is
 * one whose border is stored as not installed with no package to fetch. "No fitting" keys and
 * borders not stored yet are kept.
 */
object FittingResChecker {

    @JvmStatic
    fun shouldSkip(resKey: String?): Boolean {
        if (resKey.isNullOrBlank()) return true
        if (ThemeEntity.isNoFitKey(resKey)) return false
        val border = ResourceDataBase.DatabaseHolder.instance.startUpDao.getByKey(resKey) ?: return false
        return !border.isDownloaded() && border.remoteUrl.isNullOrEmpty()
    }
}
