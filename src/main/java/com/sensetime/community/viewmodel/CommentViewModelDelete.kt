/*
 * Deletes a top-level comment or a reply through the repository, then brings the comment list UI
 * state and the total count in line with it. A top-level delete records its id in deletingItems
 * and drops its whole child list from childMap. It also zeroes its more-state counters and lowers
 * the total by one plus the cached replyCount. A reply delete removes matching entries from its
 * root's child list and lowers the root's counters and the total by one. A CommentChildMore item
 * calls no repository method and only reports success.
 */
package com.sensetime.community.viewmodel

import com.sensetime.community.R
import com.sensetime.community.base.toApiException
import com.sensetime.community.bean.CommentChildDetail
import com.sensetime.community.bean.CommentChildMore
import com.sensetime.community.bean.CommentDetail
import com.sensetime.community.bean.CommentItem
import com.renvizo.common.utils.AppUtils
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.updateAndGet

internal suspend fun CommentViewModel.deleteItem(item: CommentItem) {
    runCatching {
        when (item) {
            is CommentDetail -> {
                commentRepository.deleteComment(workId ?: "", item.replyId)
                applySuccess(AppUtils.getAppContext().resources.getString(R.string.community_toast_comment_delete_success))
                // replyCount is read before the update so the total also drops the replies that go
                // with the root; with no more-state entry it counts as zero.
                val moreDetail = _commentListUiState.value.childMoreMap[item.replyId]
                val replyCount = moreDetail?.replyCount ?: 0
                _commentListUiState.updateAndGet { old ->
                    val newDeletingItems = old.deletingItems.toMutableList().apply {
                        add(item.replyId)
                    }
                    val newChildMap = old.childMap.toMutableMap().apply {
                        // Each child's id is taken out of newDeletingItems, so replies under this
                        // root stop being tracked once their list is removed.
                        if (containsKey(item.replyId)) {
                            (get(item.replyId))?.forEach {
                                newDeletingItems.remove(it.replyId)
                            }
                            remove(item.replyId)
                        }
                    }
                    // The lambda sets both counters of the root's more-state to zero.
                    val newChildMoreMap = old.updateChildCommentMoreState(item.replyId, false, true) { more ->
                        resetReplyCounts(more)
                    }
                    old.copy(
                        deletingItems = newDeletingItems,
                        childMap = newChildMap,
                        childMoreMap = newChildMoreMap
                    )
                }
                // Example: total 10 with replyCount 3 gives 10 - 1 - 3 = 6. coerceAtLeast(0) keeps
                // the result from going negative, and a null count stays null.
                _totalCommentCount.postValue(_totalCommentCount.value?.let { (it - 1 - replyCount).coerceAtLeast(0) })
            }

            is CommentChildDetail -> {
                commentRepository.deleteComment(workId ?: "", item.replyId)
                applySuccess(AppUtils.getAppContext().resources.getString(R.string.community_toast_comment_delete_success))
                _commentListUiState.updateAndGet { old ->
                    val newDeletingItems = old.deletingItems.toMutableList().apply {
                        add(item.replyId)
                    }
                    val rootId = item.rootId
                    val newChildMap = old.childMap.toMutableMap().apply {
                        // With no root id, or no list stored under it, childMap is left as it is.
                        if (rootId != null && containsKey(rootId)) {
                            val list = get(rootId)?.toMutableList() ?: mutableListOf()
                            list.removeAll { isSameReply(item, it) }
                            put(rootId, list)
                        }
                    }
                    // rootId may be null here; onReplyRemoved lowers both counters by one.
                    val newChildMoreMap = old.updateChildCommentMoreState(rootId, false, true) { more ->
                        onReplyRemoved(more)
                    }
                    old.copy(
                        deletingItems = newDeletingItems,
                        childMap = newChildMap,
                        childMoreMap = newChildMoreMap
                    )
                }
                _totalCommentCount.postValue(_totalCommentCount.value?.let { (it - 1).coerceAtLeast(0) })
            }

            is CommentChildMore -> {
                // nothing to delete, just report success
                applySuccess()
            }
        }
    }.onFailure { t ->
        if (t is CancellationException) {
            // runCatching also catches cancellation, so this return ends deleteItem with an
            // applyError that carries no message.
            applyError()
            return
        }
        val exception = t.toApiException()
        applyError(exception.errorMsg)
    }
}

/**
 * Lowers both counters after one reply is gone and collapses the root when no taken items remain;
 * for example, takeItemCount 1 becomes 0 and expanded turns false.
 */
private fun onReplyRemoved(more: CommentChildMore) {
    more.replyCount -= 1
    more.takeItemCount -= 1
    if (more.takeItemCount <= 0) {
        more.expanded = false
    }
}

/**
 * Zeroes both counters but leaves expanded as it was.
 */
private fun resetReplyCounts(more: CommentChildMore) {
    more.replyCount = 0
    more.takeItemCount = 0
}

/**
 * The cast succeeds for the calls shown, which come only from the CommentChildDetail branch.
 * Replies are matched on replyId alone.
 */
private fun isSameReply(item: CommentItem, detail: CommentChildDetail): Boolean {
    if (detail.replyId != (item as CommentChildDetail).replyId) {
        return false
    }

    return true
}
