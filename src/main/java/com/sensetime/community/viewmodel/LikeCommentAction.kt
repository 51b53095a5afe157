/*
 * Toggles the like flag of one comment or reply through the repository and reports the outcome to
 * a callback on the main thread. The callback receives the resulting like flag and whether the
 * request succeeded. On success, the new flag is also stored in the UI state's likeMap under the
 * item's replyId. A CommentChildMore item is ignored on both paths.
 */
package com.sensetime.community.viewmodel

import com.sensetime.community.base.toApiException
import com.sensetime.community.bean.CommentChildDetail
import com.sensetime.community.bean.CommentChildMore
import com.sensetime.community.bean.CommentDetail
import com.sensetime.community.bean.CommentItem
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

class LikeCommentAction(
    private val detail: CommentItem,
    private val viewModel: CommentViewModel,
    private val callback: (Boolean, Boolean) -> Unit
) {

    suspend fun run() {
        try {
            when (detail) {
                is CommentDetail -> {
                    val repository = viewModel.commentRepository
                    // Sends the inverse of the current flag, so a liked item becomes unliked; a
                    // null workId is passed as an empty string.
                    repository.likeComment(viewModel.workId ?: "", detail.replyId, detail.isLike.not())
                    viewModel.applySuccess()
                    withContext(Dispatchers.Main) {
                        callback.invoke(detail.isLike.not(), true)
                        viewModel._commentListUiState.value.likeMap[detail.replyId] = detail.isLike.not()
                    }
                }
                is CommentChildDetail -> {
                    val repository = viewModel.commentRepository
                    repository.likeComment(viewModel.workId ?: "", detail.replyId, detail.isLike.not())
                    viewModel.applySuccess()
                    withContext(Dispatchers.Main) {
                        callback.invoke(detail.isLike.not(), true)
                        viewModel._commentListUiState.value.likeMap[detail.replyId] = detail.isLike.not()
                    }
                }
                is CommentChildMore -> {
                    // 无需处理
                }
            }
        } catch (e: Throwable) {
            // NonCancellable lets this callback run even when the failure is a cancellation,
            // handing back the unchanged isLike with success set to false.
            withContext(NonCancellable + Dispatchers.Main) {
                when (detail) {
                    is CommentDetail -> {
                        callback.invoke(detail.isLike, false)
                    }
                    is CommentChildDetail -> {
                        callback.invoke(detail.isLike, false)
                    }
                    is CommentChildMore -> {
                        // 无需处理
                    }
                }
            }
            // Cancellation ends here, after the callback has run; any other error is converted and
            // shown through applyError.
            if (e is CancellationException) {
                return
            }
            val error = e.toApiException()
            viewModel.applyError(error.errorMsg)
        }
    }
}
