/*
 * Turns the adapter's refresh load state into view-model status calls and fragment views. Loading,
 * error and finished each map to their own status call, and error also shows a retry view. collect
 * only returns once its coroutine is cancelled. Append and prepend states are never read.
 */
package com.sensetime.community.ui.comment

import androidx.paging.LoadState
import com.sensetime.community.R

class LoadStateObserver(private val fragment: CommentListFragment) {
    suspend fun collect() {
        fragment.commentAdapter.loadStateFlow.collect { loadStates ->
            when (val refresh = loadStates.refresh) {
                is LoadState.Loading -> {
                    fragment.commentViewModel.applyLoadingCustom()
                }
                is LoadState.Error -> {
                    fragment.commentViewModel.applyError()
                    val errorMsg = fragment.getString(R.string.community_text_video_editor_load_error_msg)
                    val retryText = fragment.getString(R.string.community_text_video_editor_load_error_retry)
                    // Tapping retry calls retryLoad, which asks the adapter to retry the failed
                    // load and so produces a new Loading state.
                    fragment.showErrorView(errorMsg, retryText) { retryLoad(fragment) }
                }
                is LoadState.NotLoading -> {
                    fragment.commentViewModel.applySuccess()
                    // With zero items the empty view is shown; any other count hides it.
                    if (fragment.commentAdapter.itemCount == 0) {
                        fragment.showEmptyView()
                    } else {
                        fragment.hideEmptyView()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Takes the fragment as an argument, so the error view's retry lambda can call it without
         * holding an observer instance.
         */
        fun retryLoad(fragment: CommentListFragment) {
            fragment.commentAdapter.retry()
        }
    }
}
