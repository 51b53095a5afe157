/*
 * Footer adapter for a paged comment list. It shows a spinner while the next page loads, an error
 * message with a retry button on failure, and an end marker once paging is finished. The retry
 * lambda from the constructor is handed to every view holder and runs when its button is tapped.
 */
package com.sensetime.community.ui.comment.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.recyclerview.widget.RecyclerView
import com.sensetime.community.R
import com.sensetime.community.databinding.CommunityItemCommentLoadStateBinding
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class CommentLoadStateAdapter(private val retry: () -> Unit) : LoadStateAdapter<CommentLoadStateAdapter.CommentLoadStateViewHolder>() {

    override fun onBindViewHolder(holder: CommentLoadStateViewHolder, loadState: LoadState) {
        holder.bind(loadState)
    }

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): CommentLoadStateViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = CommunityItemCommentLoadStateBinding.inflate(inflater, parent, false)
        return CommentLoadStateViewHolder(binding, retry)
    }

    override fun displayLoadStateAsItem(loadState: LoadState): Boolean {
        // The superclass shows an item only for Loading and Error. This adds NotLoading with
        // endOfPaginationReached, so the end marker appears after the last page. NotLoading with
        // endOfPaginationReached false still shows no item.
        return super.displayLoadStateAsItem(loadState)
                || (loadState is LoadState.NotLoading && loadState.endOfPaginationReached)
    }

    class CommentLoadStateViewHolder(
            private val binding: CommunityItemCommentLoadStateBinding, retry: () -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.btnRetry.setOnClickListener {
                retry.invoke()
                // Tracking runs after retry, so it is recorded even if retry starts a new load.
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }

        fun bind(loadState: LoadState) {
            val isError = loadState is LoadState.Error
            if (isError) {
                // A null localizedMessage falls back to the generic load-error string. The text is
                // only set for errors because it is hidden in every other state.
                binding.textRetry.text = (loadState as LoadState.Error).error.localizedMessage
                        ?: binding.root.context.getString(R.string.community_text_video_editor_load_error_msg)
            }
            // Each visibility is derived from the state on its own: Loading shows only the
            // spinner, Error shows the button and message, and NotLoading at the end shows the end
            // view.
            binding.loadingView.isVisible = loadState is LoadState.Loading
            binding.btnRetry.isVisible = isError
            binding.textRetry.isVisible = isError

            binding.endView.isVisible = loadState is LoadState.NotLoading
                    && loadState.endOfPaginationReached
        }

    }

}
