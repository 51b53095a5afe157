package com.sensetime.community.viewmodel

import com.sensetime.community.bean.CommentItem
import com.sensetime.community.bean.getReplyIdOrNull

/**
 * Keeps a row unless its reply id is among the ids being deleted; rows without a reply id stay.
 */
internal class DeletingItemsFilter(private val deletingItems: List<String>) :
    suspend (CommentItem) -> Boolean {
    override suspend fun invoke(item: CommentItem): Boolean {
        return item.getReplyIdOrNull(false)?.let { !deletingItems.contains(it) } ?: true
    }
}
