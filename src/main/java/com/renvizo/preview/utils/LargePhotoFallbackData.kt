package com.renvizo.preview.utils

import com.renvizo.common.global.EntranceItem
import com.renvizo.common.global.EntranceManager

/**
 * The large-photo page's entrance list when the entrance config has none: the one built-in entry,
 * the import editor ("edit", a native page).
 */
object LargePhotoFallbackData {
    private const val LOCATION = "largePhoto"

    /** True while the config holds no entrance for the large-photo page. */
    fun shouldUseFallbackData(): Boolean = EntranceManager.getEntranceList(LOCATION).isEmpty()

    fun getFallbackEntranceList(): List<EntranceItem> =
        listOf(EntranceItem(id = "edit", name = "edit", pageType = 0))
}
