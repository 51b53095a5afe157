/*
 * Coroutine block that waits 200ms and then asks the view model to post a scroll-to-top event for
 * the given fid.
 */
package com.sensetime.community.viewmodel

import com.sensetime.community.bean.CommentItemType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ScrollToTopDelay(private val viewModel: CommentViewModel, private val fid: String) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(200)
        // Passes null first, false last, and TYPE_COMMENT_DETAIL with fid for both type and id
        // pairs.
        viewModel.postScrolledToTopEvent(null, CommentItemType.TYPE_COMMENT_DETAIL, fid, CommentItemType.TYPE_COMMENT_DETAIL, fid, false)
    }
}
