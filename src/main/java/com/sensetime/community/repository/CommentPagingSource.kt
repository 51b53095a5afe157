/*
 * Loads one work's comments page by page from CommentRepository for the Paging library, keyed by
 * page index and never going below initPageIndex. load may ask onGetFocusReplyId for a focus reply
 * id for the page. If the server answers that the focus is missing, load fetches the page again
 * without it. Successful responses go to onFetchResult on the main thread.
 */
package com.sensetime.community.repository

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.sensetime.community.base.HttpConstants
import com.sensetime.community.base.toApiException
import com.sensetime.community.bean.CommentDetail
import com.sensetime.community.bean.CommentItem
import com.sensetime.community.bean.CommentListResp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CommentPagingSource(
    private val workId: String,
    private val initPageIndex: Int,
    private val pageSize: Int,
    private val repository: CommentRepository,
    private val onFetchResult: ((CommentListResp<CommentDetail>) -> Unit)? = null,
    private val onGetFocusReplyId: ((pageIndex: Int) -> String?)? = null,
    private val onFocusReplyResult: ((error: Throwable?, pageIndex: Int) -> Unit)? = null,

    ) : PagingSource<Int, CommentItem>() {

    private suspend fun fetchSafe(pageIndex: Int, focusReplyId: String?): Result<CommentListResp<CommentDetail>> {
        return try {
            Result.success(repository.fetchCommentList(workId, pageIndex, pageSize, focusReplyId))
        } catch (e: Throwable) {
            // Cancellation passes through unchanged so the coroutine stops rather than seeing an
            // API error.
            if (e is CancellationException) Result.failure(e)
            else Result.failure(e.toApiException())
        }
    }

    private suspend fun Result<CommentListResp<CommentDetail>>.toLoadResult(pageIndex: Int): LoadResult<Int, CommentItem> {
        // A failed Result always carries an exception, so checkNotNull cannot throw here.
        val resp = getOrNull() ?: return LoadResult.Error(checkNotNull(exceptionOrNull()))
        // A null hasMore counts as false, which ends forward paging.
        val allPage = resp.hasMore == true
        val commentList = resp.details?.map { it as CommentItem }
        // With initPageIndex 1, page 1 gets prevKey null and page 3 gets prevKey 2.
        val pageResult = LoadResult.Page(
            data = commentList ?: emptyList(),
            prevKey = if (pageIndex - 1 >= initPageIndex) pageIndex - 1 else null,
            nextKey = if (!allPage) null else pageIndex + 1
        )
        // Runs only for successful responses, after the page is built.
        withContext(Dispatchers.Main) {
            onFetchResult?.invoke(resp)
        }
        return pageResult
    }

    override fun getRefreshKey(state: PagingState<Int, CommentItem>): Int? {
        // A null key makes a refresh reload from initPageIndex.
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, CommentItem> {
        val pageIndex = params.key ?: initPageIndex
        // Without a focus reply, load the page normally and skip the focus callback
        val focusReplyId = onGetFocusReplyId?.invoke(pageIndex)
            ?: return fetchSafe(pageIndex, null).toLoadResult(pageIndex)

        var result = fetchSafe(pageIndex, focusReplyId)
        // Keeps the error from the focus attempt, so onFocusReplyResult still sees it when the
        // retry without focus succeeds.
        val error = result.exceptionOrNull()
        // Only the focus-missing code triggers a retry; other errors are returned as they are.
        if (error?.toApiException()?.httpCode == HttpConstants.COMMENT_FOCUS_NOT_EXIST_CODE) {
            // 锚点不存在，走普通模式
            result = fetchSafe(pageIndex, null)
        }
        val pageResult = result.toLoadResult(pageIndex)

        withContext(Dispatchers.Main) {
            onFocusReplyResult?.invoke(error, pageIndex)
        }
        return pageResult
    }

}
