/*
 * Paged list payload holding the records plus the current page, the page count, an optional total
 * and a flag for whether more pages follow.
 */
package com.sensetime.community.base

import java.io.Serializable

open class BaseListDataBean<T> : Serializable {
    var records: List<T>? = null
    var current = 0
    var pages = 0
    var totalRecord: Int? = null
    var hasMore = false
}
