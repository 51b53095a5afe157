/*
 * Waits for the comment list to finish refreshing and combines that with the list UI state and a
 * pending scroll command. It then smooth-snaps the RecyclerView to the target row and acknowledges
 * the event through the view model. collectLatest cancels any handling still running when a newer
 * combined value arrives.
 */
package com.sensetime.community.ui.comment

import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import com.sensetime.community.bean.CommentScrollUiState
import com.sensetime.community.bean.indexOfCommentItem
import com.sensetime.community.utils.BindingAdapterUtil
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filter

/**
 * 合并加载完成与滚动命令，在内容稳定后执行列表平滑定位
 */
internal class ScrollToTopCollector(private val fragment: CommentListFragment) {

    private val refreshStateSelector: (CombinedLoadStates) -> LoadState =
        { loadStates -> refreshStateOf(loadStates) }

    suspend fun collect() {
        // Only changes of the refresh state pass, and only once refresh is NotLoading, so
        // scrolling waits for loaded content.
        val refreshCompleted = fragment.commentAdapter.loadStateFlow
            .distinctUntilChangedBy(refreshStateSelector)
            .filter { loadStates -> loadStates.refresh is LoadState.NotLoading }

        val readyState = combine(
            refreshCompleted,
            fragment.commentViewModel.commentListUiState,
            CommentUiStateCombiner()
        )

        val scrollCommand = fragment.commentViewModel.scrollToTopEvent

        combine(readyState, scrollCommand, CommentScrollStateCombiner())
            .collectLatest { command: CommentScrollUiState? ->
                if (command != null) {
                    val currentItems = fragment.commentAdapter.snapshot()
                    val type = command.type
                    val replyId = command.replyId
                    // 优先按评论定位，否则使用给定位置；无效时回到 0
                    val targetPosition = if (type != null && replyId != null) {
                        currentItems.items.indexOfCommentItem(type, replyId).takeIf { it >= 0 } ?: 0
                    } else {
                        command.position?.takeIf { it >= 0 } ?: 0
                    }

                    with(BindingAdapterUtil) {
                        // The +1 offset applies to every target, so position 0 snaps to row 1.
                        fragment.mViewDataBinding.recyclerView.smoothSnapToPosition(targetPosition + 1)
                    }
                    // Acknowledges the command only after the scroll has been requested.
                    fragment.commentViewModel.onScrolledToTopEvent()
                }
            }
    }

    companion object {
        private fun refreshOf(loadStates: CombinedLoadStates): LoadState = loadStates.refresh

        private fun refreshStateOf(loadStates: CombinedLoadStates): LoadState =
            refreshOf(loadStates)
    }
}
