/*
 * Rows of a filter list: a tag header, a ThemeEntity filter, or a footer carrying a height.
 */
package com.renvizo.preview.adapter

import com.renvizo.preview.db.entity.ThemeEntity

sealed class AllFilterListItem {
    data class Header(val tagName: String) : AllFilterListItem()
    data class Filter(val entity: ThemeEntity) : AllFilterListItem()
    data class Footer(val height: Int) : AllFilterListItem()
}
