/*
 * Loads one page of replies under a comment and merges it into the comment list UI state held by
 * CommentViewModel. run fetches the page from the view model's repository. It then folds the
 * result into childMap and into the per-comment expand and paging state inside a compare-and-set
 * retry loop, and reports success. When the fetch is the first page of the comment the view model
 * is focusing, it also clears the focus fields and posts a scroll-and-highlight event for the
 * focused reply. Failures reset the loading flag and, unless the fetch was cancelled, report the
 * error.
 */
package com.sensetime.community.viewmodel

import com.sensetime.community.base.toApiException
import com.sensetime.community.bean.CommentChildDetail
import com.sensetime.community.bean.CommentChildMore
import com.sensetime.community.bean.CommentItemType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class FetchChildCommentAction(
    private val viewModel: CommentViewModel,
    private val replyId: String,
    private val page: Int
) {

    suspend fun run() {
        var state = viewModel._commentListUiState
        // Only the first page of the focused root comment counts here, so later pages and other
        // comments never pass the focused reply id to the repository.
        val isRootFetch = viewModel.focusRootReplyId == replyId && page == CommentChildMore.INIT_PAGE_INDEX
        try {
            val detail = viewModel.commentRepository
                .fetchChildCommentList(
                    replyId,
                    page,
                    CommentChildMore.PAGE_CHILDREN_SIZE,
                    if (isRootFetch) viewModel.focusReplyId else null
                )
            // Rebuilds the new state from the latest snapshot and retries whenever another writer
            // changed it before compareAndSet, so concurrent fetches don't overwrite each other's
            // pages.
            while (true) {
                val old = state.value
                val newMap = old.childMap.toMutableMap()
                val newSet = newMap[replyId].run {
                    // Existing replies come first, then the new page; a reply equal to one already
                    // present keeps its earlier position instead of appearing twice.
                    val newSet = linkedSetOf<CommentChildDetail>()
                    if (!this.isNullOrEmpty()) {
                        newSet.addAll(this)
                    }
                    if (!detail.details.isNullOrEmpty()) {
                        newSet.addAll(detail.details)
                    }
                    newSet
                }
                newMap[replyId] = newSet.toList()
                val new = old.copy(
                    // 更新子评论分页数据处理逻辑
                    childMap = newMap,
                    // 更新控制树形结构按钮的信息
                    childMoreMap = old.updateChildCommentMoreState(replyId) {
                        it.expanded = true
                        it.currentPage = page
                        // For example, page 2 with hasMore true gives totalPage 3, while a null
                        // hasMore counts as false and leaves totalPage at 2.
                        it.totalPage = if (detail.hasMore == true) page + 1 else page
                        it.hasMore = detail.hasMore ?: false
                        it.loading = false
                        it.takeItemCount += detail.details?.size ?: 0
                    }
                )
                if (state.compareAndSet(old, new)) {
                    break
                }
            }
            var focusChildReplyId: String? = null
            if (isRootFetch) {
                viewModel.focusRootReplyId = null
                focusChildReplyId = viewModel.focusReplyId
                if (focusChildReplyId != null) {
                    viewModel.focusReplyId = null
                    delay(200)
                    viewModel.postScrolledToTopEvent(
                        type = CommentItemType.TYPE_COMMENT_DETAIL,
                        replyId = replyId,
                        highlightType = CommentItemType.TYPE_COMMENT_CHILD_DETAIL,
                        highlightReplyId = focusChildReplyId,
                        shouldChildExpand = true
                    )
                }
            }
            viewModel.applySuccess()
        } catch (e: Throwable) {
            while (true) {
                val old = state.value
                val new = old.copy(
                    childMoreMap = old.updateChildCommentMoreState(replyId) {
                        it.loading = false
                    }
                )
                if (state.compareAndSet(old, new)) {
                    break
                }
            }
            // The loading flag is cleared even on cancellation; only failures that are not
            // cancellations reach applyError.
            if (e is CancellationException) {
                return
            }
            val error = e.toApiException()
            viewModel.applyError(error.errorMsg)
            // A failed focused fetch also clears both focus ids, just as the success path does.
            if (isRootFetch) {
                viewModel.focusRootReplyId = null
                viewModel.focusReplyId = null
            }
        }
    }
}
