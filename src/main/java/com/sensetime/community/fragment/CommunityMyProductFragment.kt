/*
 * Shows the works published by one profile in a two-column grid that can be refreshed, with its
 * data coming from MyProductListViewModel. initData stores the user id from the arguments, starts
 * observing and asks for the first load, and the base list fragment calls the overridden hooks to
 * build the adapter and the RecyclerView. An empty user id means the viewer's own profile and
 * picks the "mine" empty text. Outside code can call refreshData to reload the list, or deleteWork
 * to drop one work from the adapter without a reload.
 */
package com.sensetime.community.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renvizo.base.fragment.BaseFragment
import com.renvizo.network.TokenRequest
import com.sensetime.community.R
import com.sensetime.community.adapter.MyWorkAdapter
import com.sensetime.community.bean.RecommendItemBean
import com.sensetime.community.ui.common.FlowGridLayoutManager
import com.sensetime.community.ui.common.viewmodel.RefreshLoadViewModel
import com.sensetime.community.viewmodel.MyProductListViewModel

class CommunityMyProductFragment : HomeRefreshListFragment<RecommendItemBean>() {

    private val mViewModel: MyProductListViewModel by viewModels()

    override fun initData() {
        super.initData()
        // Set before the observe and refresh calls. Missing arguments give the text "null" here,
        // not an empty string.
        mViewModel.userId = arguments?.getString(INTENT_LEY_USER_ID).toString()
        // Registered before the first refresh so that the fragment sees that load's state changes.
        mViewModel.observeStateAction(this)
        mViewModel.refreshData(this)
    }

    override fun initView(view: View, inflater: LayoutInflater) {
        super.initView(view, inflater)
    }

    override val refreshFlag: String
        get() = ""

    override val refreshDoneFlag: String
        get() = ""

    override val type: String
        get() = ""

    override val emptyViewText: CharSequence
        get() = if (mViewModel.userId.isEmpty()) {
            resources.getString(R.string.community_empty_view_mine_no_work_hint)
        } else {
            resources.getString(R.string.community_empty_view_ta_no_work_hint)
        }

    override fun createAdapter(): BaseQuickAdapter<RecommendItemBean, BaseViewHolder> {
        return MyWorkAdapter().apply {
            // Unlike the liked-works list, this adapter has its popup window turned off.
            showPopWindow = false
            from = "mine"
            reportPageId = "profilePage_contentPost"
            // Captured once, when the adapter is built. With an empty id, it falls back to the id
            // from TokenRequest.getUserId().
            reportExtras = mapOf("userid" to mViewModel.userId.ifEmpty { TokenRequest.getUserId() })
            registerWorkLikeEvent(this@CommunityMyProductFragment)
        }
    }

    override fun initAdapter() {
        super.initAdapter()
        // The empty view is shown right after the adapter is set up, and its text comes from
        // emptyViewText.
        showEmptyView()
    }

    override fun initRecyclerView(recyclerView: RecyclerView) {
        // Two columns, with 2dp of horizontal padding only.
        recyclerView.layoutManager = FlowGridLayoutManager(2)
        val dp2 = resources.getDimensionPixelSize(R.dimen.common_2dp)
        recyclerView.setPadding(dp2, 0, dp2, 0)
    }

    override val viewModel: RefreshLoadViewModel<RecommendItemBean>
        get() {
        return mViewModel
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onRefresh() {
        // Runs the adapter's own onRefresh after the base refresh, and only when the adapter is a
        // MyWorkAdapter.
        super.onRefresh()
        if (mAdapter is MyWorkAdapter)
            (mAdapter as MyWorkAdapter).onRefresh()
    }

    fun refreshData() {
        // Checks isAdded rather than isVisible, so the reload also runs while the fragment is
        // hidden.
        if (isAdded) {
            mViewModel.refreshData(this)
        }
    }

    fun deleteWork(workId: String) {
        if (isAdded) {
            (mAdapter as MyWorkAdapter).remove(workId)
        }
    }

    companion object {
        const val INTENT_LEY_USER_ID = "userId"

        /**
         * Puts the user id into the arguments under INTENT_LEY_USER_ID. Pass an empty string for
         * the viewer's own profile.
         */
        fun newInstance(userId: String): BaseFragment {
            val baseFragment: BaseFragment = CommunityMyProductFragment()
            val bundle = Bundle()
            bundle.putString(INTENT_LEY_USER_ID, userId)
            baseFragment.arguments = bundle
            return baseFragment
        }

        val TAG = "CommunityMyProductFragment"
    }
}
