/*
 * Predicate for PagingData.filter that keeps a loaded item only when it is not already queued in
 * addingItems.
 */
package com.sensetime.community.viewmodel

import com.sensetime.community.bean.CommentDetail
import com.sensetime.community.bean.CommentItem

/**
 * 过滤掉已存在于待添加列表中的项，防止 Paging 列表中出现重复数据。
 */
internal class AddingItemsFilter(private val addingItems: List<CommentDetail>) :
    suspend (CommentItem) -> Boolean {
    override suspend fun invoke(old: CommentItem): Boolean {
        // contains relies on equals and scans the whole queue once per item.
        return !addingItems.contains(old)
    }
}
