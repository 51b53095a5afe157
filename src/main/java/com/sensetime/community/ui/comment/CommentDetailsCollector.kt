/*
 * Feeds each paging snapshot from the comment flow into the fragment's adapter, and keeps
 * suspending for as long as the flow emits.
 */
package com.sensetime.community.ui.comment

import androidx.paging.PagingData
import com.sensetime.community.bean.CommentItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

class CommentDetailsCollector(
    private val commentDetails: Flow<PagingData<CommentItem>>,
    private val fragment: CommentListFragment
) {
    suspend fun collect() {
        // collectLatest cancels any work still running for an older snapshot once a newer one
        // arrives.
        commentDetails.collectLatest { pagingData ->
            fragment.commentAdapter.submitData(pagingData)
        }
    }
}
