/*
 * Shows a refreshable list of the users who follow a given user, with data loaded through
 * PersonFollowersViewModel. The adapter sends follow actions to the view model and follows the
 * fragment's resume and pause. initView passes targetUserId to the view model, starts the first
 * load and subscribes to state; in header mode it also turns off the empty view and paging.
 * targetUserId, headerViewMode and reportExtras should be set before the adapter and view are
 * created, since they are read there.
 */
package com.sensetime.community.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sensetime.community.R
import com.sensetime.community.adapter.FollowUserAdapter
import com.sensetime.community.bean.RecommendUser
import com.sensetime.community.ui.common.fragment.RefreshListFragment
import com.sensetime.community.viewmodel.PersonFollowersViewModel
import com.sensetime.login.KLoginUtils
import logging.AppLogger

class PersonFollowersFragment : RefreshListFragment<RecommendUser>() {

    /**
     * Gets the item count of each refresh result, for example 12 for a first page of 12 users;
     * load-more pages don't call it.
     */
    var listSizeChanged: ((Int) -> Unit)? = null
    var headerViewMode = false
    var targetUserId: String? = null
    override val viewModel: PersonFollowersViewModel by viewModels()

    override fun createAdapter(): BaseQuickAdapter<RecommendUser, BaseViewHolder> {
        // Each follow action's params and success and failure callbacks go unchanged to
        // postRelationReceive.
        val adapter = FollowUserAdapter { params, onSuccess, onFailed ->
            viewModel.postRelationReceive(params, onSuccess, onFailed)
        }
        adapter.reportPageId = "profileFollowPage_user"
        // This copies the current map reference, so assigning reportExtras after this point
        // doesn't reach the adapter.
        adapter.reportExtras = reportExtras
        adapter.checkResume = true
        // The adapter's onResume runs after the super call and its onPause before it.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                super.onResume(owner)
                adapter.onResume()
            }

            override fun onPause(owner: LifecycleOwner) {
                adapter.onPause()
                super.onPause(owner)
            }
        })
        return adapter
    }

    override val emptyViewText: CharSequence
        get() {
        // A null or empty id, or the signed-in user's own id, gets the owner text; any other id
        // gets the guest text; with no context the text is empty.
        return if (targetUserId.isNullOrEmpty() || targetUserId == KLoginUtils.getUserId()) {
            context?.resources?.getString(R.string.community_person_followers_empty) ?: ""
        } else {
            context?.resources?.getString(R.string.community_person_followers_empty_guest) ?: ""
        }
    }

    override fun needProgress(): Boolean {
        return false
    }

    override fun initRecyclerView(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(this.context)
    }

    override fun initView(view: View, inflater: LayoutInflater) {
        super.initView(view, inflater)
        AppLogger.log("FollowRecordsFragment", "initView", null)
        // The target id must reach the view model before the first load starts. In header mode
        // the list sits in the recommend list's header, which that list detaches on each refresh,
        // and a detach drops the delayed autoRefresh; so it loads directly.
        viewModel.targetUserID = targetUserId
        if (headerViewMode) refreshData() else autoRefresh()
        viewModel.observeStateAction(this)
        if (headerViewMode) {
            // In header mode the list shows no empty view and does not load more pages
            view?.context?.let { context ->
                val emptyView = View(context)
                // A zero-height view replaces the default empty view, so an empty list takes up no
                // space in the header.
                emptyView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
                mAdapter.setEmptyView(emptyView)
            }
            mAdapter.loadMoreModule.setOnLoadMoreListener(null)
            mAdapter.loadMoreModule.isEnableLoadMore = false
        }
    }

    override fun onRefreshData(data: List<RecommendUser>) {
        super.onRefreshData(data)
        listSizeChanged?.invoke(data.size)
    }

    /**
     * Loads at once through the view model, skipping autoRefresh's delay.
     */
    fun refreshData() {
        viewModel.refreshData(this)
    }

    var reportExtras = mapOf<String, Any>()
    companion object {
        private const val TAG = "FollowRecordsFragment"
    }
}
