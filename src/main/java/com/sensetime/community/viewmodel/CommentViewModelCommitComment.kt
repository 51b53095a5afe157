/*
 * Posts a new comment or reply through the repository, then patches the comment list UI state so
 * the new entry shows without a reload. A top-level comment is appended to addingItems. A reply
 * goes to the front of its root's child list, and the root's more-state counters are raised. Each
 * patch raises the total count and, after a short delay, posts a scroll event. A commit coming
 * from login only records the ids to focus and skips the patching.
 */
package com.sensetime.community.viewmodel

import com.sensetime.community.base.toApiException
import com.sensetime.community.bean.CommentChildDetail
import com.sensetime.community.bean.CommentDetail
import com.sensetime.community.bean.CommentItem
import com.sensetime.community.bean.getReplyIdOrNull
import com.sensetime.community.bean.getRootCommentReplyIdOrNull
import com.sensetime.community.bean.toCommentChildDetail
import com.sensetime.community.utils.Logger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.updateAndGet

internal suspend fun CommentViewModel.commitComment(
    replyItem: CommentItem?,
    content: String?,
    fromLogin: Boolean,
    onSuccess: ((commentDetail: CommentDetail?) -> Unit)? = null,
    onFailed: ((t: Throwable) -> Unit)? = null
) {
    try {
        // Both ids are read from replyItem before the network call; a null replyItem takes the
        // top-level branch further down.
        val toReplyId = replyItem.getReplyIdOrNull(true)
        val rootId = replyItem.getRootCommentReplyIdOrNull()
        val comment = commentRepository.commitComment(workId ?: "", toReplyId, content)

        if (fromLogin && comment != null) {
            focusReplyId = comment.replyId
            // The root focus id is kept only for replies; a top-level comment, or a returned
            // comment with a blank root id, leaves it null.
            focusRootReplyId = if (replyItem == null || comment.getRootId().isNullOrBlank()) null else comment.getRootId()
            Logger.d("commitComment.fromLogin, focusReplyId=$focusReplyId, focusRootReplyId=$focusRootReplyId")
        }

        applySuccess()
        onSuccess?.invoke(comment)

        // A null result or a login-driven commit stops here, after onSuccess has already run, so
        // the list state is left untouched.
        if (comment == null || fromLogin) return

        if (replyItem == null) {
            _commentListUiState.updateAndGet { old ->
                val newList = old.addingItems.toMutableList().apply {
                    add(comment)
                }
                old.copy(
                    addingItems = newList
                )
            }
            _totalCommentCount.postValue(_totalCommentCount.value?.let { (it + 1).coerceAtLeast(0) })

            delay(200)
            postScrolledToTopEvent()
        } else {
            // Without a root id the reply has no key in childMap, so only the total count changes.
            if (rootId == null) {
                _totalCommentCount.postValue(_totalCommentCount.value?.let { (it + 1).coerceAtLeast(0) })
                return
            }
            _commentListUiState.updateAndGet { old ->
                val newMap = old.childMap.toMutableMap().apply {
                    val list = get(rootId)
                    // The linked set puts the new reply first, keeps the existing replies in their
                    // order after it and drops any entry equal to the new one.
                    val mergedList = linkedSetOf<CommentChildDetail>().apply {
                        add(comment.toCommentChildDetail())
                        if (!list.isNullOrEmpty()) {
                            addAll(list)
                        }
                    }.toList()
                    put(rootId, mergedList)
                }
                // The lambda raises replyCount and takeItemCount by one and marks the root
                // expanded; for example, 2 and 2 become 3 and 3.
                val newMoreMap = old.updateChildCommentMoreState(rootId, true) { more ->
                    more.replyCount += 1
                    more.takeItemCount += 1
                    more.expanded = true
                }
                old.copy(
                    childMap = newMap,
                    childMoreMap = newMoreMap
                )
            }
            _totalCommentCount.postValue(_totalCommentCount.value?.let { (it + 1).coerceAtLeast(0) })

            delay(200)
            postScrolledToTopEvent(position = 1, replyId = rootId)
        }
    } catch (t: Throwable) {
        // Cancellation only calls applyError with no message and skips onFailed; any other error
        // is mapped with toApiException for its message.
        if (t is CancellationException) {
            applyError()
            return
        }
        val exception = t.toApiException()
        applyError(exception.errorMsg)
        onFailed?.invoke(t)
    }
}
