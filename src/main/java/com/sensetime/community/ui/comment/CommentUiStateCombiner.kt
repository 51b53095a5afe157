/*
 * Meant to merge paging load states into the list UI state, but it returns the state unchanged and
 * never reads loadStates.
 */
package com.sensetime.community.ui.comment

import androidx.paging.CombinedLoadStates
import com.sensetime.community.bean.CommentListUiState

class CommentUiStateCombiner : suspend (CombinedLoadStates, CommentListUiState) -> CommentListUiState {
    override suspend fun invoke(loadStates: CombinedLoadStates, state: CommentListUiState): CommentListUiState {
        return state
    }
}
