/*
 * Shows a refreshable list of recommended users, with a header above it that can hold a followers
 * list or an empty hint. RefreshListFragment calls createAdapter, which builds
 * RecommendUserAdapter and inflates the header. Outside the work list, the header hosts a
 * PersonFollowersFragment in a pager, and that fragment's list size decides whether the logo and
 * no-follow hint show. Follow and hide actions from the adapter go to
 * FollowRecommendUserViewModel, which is also the view model the base class drives.
 */
package com.sensetime.community.fragment

import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sensetime.community.R
import com.sensetime.community.adapter.RecommendUserAdapter
import com.sensetime.community.base.BaseFragmentStateAdapter
import com.sensetime.community.bean.RecommendUser
import com.sensetime.community.databinding.CommunityHeaderRecommendUserBinding
import com.sensetime.community.ui.common.fragment.RefreshListFragment
import com.sensetime.community.ui.common.viewmodel.RefreshLoadViewModel
import com.sensetime.community.viewmodel.FollowRecommendUserViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logger.AppLogger

class FollowRecommendUserFragment : RefreshListFragment<RecommendUser>() {
    companion object {
        private const val TAG = "FollowRecommendUserFragment"
    }

    val recommendUserViewModel by viewModels<FollowRecommendUserViewModel>()
    private var headerViewBinding: CommunityHeaderRecommendUserBinding? = null
    /**
     * Set only when the header hosts the followers pager, so onRefresh can refresh that fragment
     * too; it stays null inside the work list.
     */
    private var headerFragment: PersonFollowersFragment? = null
    var onRefresh: () -> Unit = {}
    /**
     * Copied into the adapter when createAdapter runs, so this and reportExtras must be set before
     * then.
     */
    var reportPageId: String = ""
    var reportExtras: Map<String, Any> = emptyMap()

    /**
     * recommend user in main work list
     */
    var inWorkRecommend = false

    /**
     * Shows the logo and the no-follow hint only while the followers list is empty
     */
    private fun setHeaderVisibility(count: Int) {
        // A count of 0 means the followers list is empty, so the logo and hint are shown.
        if (count == 0) {
            headerViewBinding?.ivLogo?.visibility = View.VISIBLE
            headerViewBinding?.tvNoFollow?.visibility = View.VISIBLE
        } else {
            headerViewBinding?.ivLogo?.visibility = View.GONE
            headerViewBinding?.tvNoFollow?.visibility = View.GONE
        }
    }

    override fun createAdapter(): BaseQuickAdapter<RecommendUser, BaseViewHolder> {
        val adapter = RecommendUserAdapter()
        // The adapter supplies the success and failure callbacks, and the view model runs the
        // follow request with them.
        adapter.onFollowButtonClick = { params, onSuccess, onFailed ->
            recommendUserViewModel.postRelationReceive(params, onSuccess, onFailed)
        }
        adapter.reportPageId = reportPageId
        adapter.reportExtras = reportExtras
        headerViewBinding = CommunityHeaderRecommendUserBinding.inflate(layoutInflater)
            .apply {
                tvNoFollow.text = ""
                val displayLogo = inWorkRecommend
                // Inside the work list there is no pager, and the hint shows the no-followed-works
                // text at once; ivLogo keeps its layout default here.
                if (displayLogo) {
                    AppLogger.log(TAG, "recommend user in main work list", null)
                    viewPager.visibility = View.GONE
                    tvNoFollow.visibility = View.VISIBLE
                    tvNoFollow.text = getText(R.string.community_no_followed_works)
                } else {
                    ivLogo.visibility = View.GONE
                    tvNoFollow.visibility = View.GONE
                    tvNoFollow.text = getText(R.string.community_person_followers_empty_guest)
                    viewPager.visibility = View.VISIBLE
                    val fragment = PersonFollowersFragment()
                    headerFragment = fragment
                    fragment.headerViewMode = true
                    // The followers fragment reports its size changes, and the header visibility
                    // update is posted to the header view.
                    fragment.listSizeChanged = {
                        postSetHeaderVisibility(it)
                    }
                    viewPager.adapter = BaseFragmentStateAdapter(this@FollowRecommendUserFragment, listOf(fragment))
                }
            }
        // headerViewBinding was assigned just above, so it is non-null here.
        adapter.addHeaderView(headerViewBinding!!.root)
        adapter.onButtonCloseClick = {
            removeRecommendUser(adapter, it)
        }
        // Only the standalone page forwards pause and resume to the adapter, with checkResume
        // enabled.
        if (!inWorkRecommend) {
            // in work recommend is inside work list, not operate onPause and onResume
            adapter.checkResume = true
            this.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onPause(owner: LifecycleOwner) {
                    adapter.onPause()
                    super.onPause(owner)
                }

                override fun onResume(owner: LifecycleOwner) {
                    super.onResume(owner)
                    adapter.onResume()
                }
            })
        }
        // This uses viewLifecycleOwner, so createAdapter must run after the fragment's view
        // exists; the title shows only while recommendations are present.
        recommendUserViewModel.refreshedDataList.observe(viewLifecycleOwner) {
            AppLogger.log(TAG, "refreshedDataList observe: changed", null)
            headerViewBinding?.tvRecommendTitle?.visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE
        }
        return adapter
    }

    private fun removeRecommendUser(adapter: RecommendUserAdapter, user: RecommendUser) {
        adapter.remove(user)
        // Removing the last user hides the recommendation title, mirroring the observer above.
        headerViewBinding?.tvRecommendTitle?.visibility = if (adapter.data.isNotEmpty()) View.VISIBLE else View.GONE
        // The list is updated locally first, and the hide request then runs on an IO scope that is
        // not tied to this fragment's lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            recommendUserViewModel.postHideRecommendUser(user.userID)
        }
    }

    private fun postSetHeaderVisibility(count: Int) {
        // Deferring through post runs setHeaderVisibility on the UI thread after the current
        // layout pass; nothing happens if the header is not inflated.
        headerViewBinding?.root?.post {
            setHeaderVisibility(count)
        }
    }

    override fun initRecyclerView(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(this.context)
    }

    override fun initView(view: View, inflater: LayoutInflater) {
        super.initView(view, inflater)
        // Loads the first page and subscribes to the view model's state actions once the base view
        // is set up.
        recommendUserViewModel.refreshData(this)
        recommendUserViewModel.observeStateAction(this)
    }

    override fun onRefresh() {
        super.onRefresh()
        onRefresh.invoke()
        // The embedded followers list is refreshed only when the pager is visible and its fragment
        // is attached.
        headerViewBinding?.viewPager?.let {
            if (it.visibility == View.VISIBLE) {
                headerFragment?.let { fragment ->
                    if (fragment.isAdded) {
                        fragment.refreshData()
                    }
                }
            }
        }
    }

    /**
     * No separate empty view is created, because the header carries the empty-state hint.
     */
    override fun canCreateEmptyView(): Boolean {
        return false
    }

    /**
     * The base class drives loading and refreshing through recommendUserViewModel.
     */
    override val viewModel: RefreshLoadViewModel<RecommendUser>
        get() {
        return recommendUserViewModel
    }
}
