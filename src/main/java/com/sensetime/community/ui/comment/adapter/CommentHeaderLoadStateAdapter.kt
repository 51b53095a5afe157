/*
 * Paging load-state adapter that turns externally supplied header views into one list item that is
 * always present. Because displayLoadStateAsItem returns true for every state, the item stays
 * visible through loading, error and idle states. Each view holder moves every view in headers
 * into its own loadStateLayout, so the views must be added to headers before a holder is created.
 */
package com.sensetime.community.ui.comment.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.recyclerview.widget.RecyclerView
import com.sensetime.community.databinding.CommunityItemCommentHeaderLoadStateBinding

class CommentHeaderLoadStateAdapter : LoadStateAdapter<CommentHeaderLoadStateAdapter.CommentLoadStateViewHolder>() {

    inner class CommentLoadStateViewHolder(
            private val binding: CommunityItemCommentHeaderLoadStateBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            // A view can have only one parent, so one held by another ViewGroup is detached before
            // being added. A view already inside this layout is left where it is.
            for (header in headers) {
                val parent = header.parent
                if (parent == null) {
                    binding.loadStateLayout.addView(header)
                } else if (parent != binding.loadStateLayout && parent is ViewGroup) {
                    parent.removeView(header)
                    binding.loadStateLayout.addView(header)
                }
            }
        }

        fun bind(loadState: LoadState) {

        }

    }

    /**
     * Views added here after a holder exists are not attached until another holder is created.
     */
    val headers = mutableListOf<View>()

    override fun onBindViewHolder(holder: CommentLoadStateViewHolder, loadState: LoadState) {
        holder.bind(loadState)
    }

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): CommentLoadStateViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = CommunityItemCommentHeaderLoadStateBinding.inflate(inflater, parent, false)
        return CommentLoadStateViewHolder(binding)
    }

    override fun displayLoadStateAsItem(loadState: LoadState): Boolean {
        // Returning true for every state keeps the header item in the list permanently.
        return true
    }

}
