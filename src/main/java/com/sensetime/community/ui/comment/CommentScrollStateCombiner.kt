/*
 * Checks a pending scroll request against the list state, dropping any request whose reply's child
 * list is not expanded.
 */
package com.sensetime.community.ui.comment

import com.sensetime.community.bean.CommentChildMore
import com.sensetime.community.bean.CommentListUiState
import com.sensetime.community.bean.CommentScrollUiState

class CommentScrollStateCombiner : suspend (CommentListUiState, CommentScrollUiState?) -> CommentScrollUiState? {
    override suspend fun invoke(state: CommentListUiState, scrollState: CommentScrollUiState?): CommentScrollUiState? {
        var result = scrollState
        // Requests that do not need expansion, or that have no replyId, pass through unchanged,
        // and so does a null request.
        if (result != null && result.shouldChildExpand && result.replyId != null) {
            val child: CommentChildMore? = state.childMoreMap[result.replyId]
            // A missing map entry counts as not expanded: a replyId absent from childMoreMap
            // yields null.
            if (child?.expanded != true) result = null
        }
        return result
    }
}
