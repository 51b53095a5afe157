/*
 * Shows a refreshable two-column grid of RecommendItemBean items, with rows bound by MyWorkAdapter
 * and data supplied by FollowRecordsViewModel. The base RefreshListFragment builds the adapter and
 * list through createAdapter and initRecyclerView, and reads data through the viewModel property.
 * initView starts the first load and registers a network request context, which onDestroyView
 * releases under the same key.
 */
package com.sensetime.community.fragment

import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.EventBus
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sensetime.community.R
import com.sensetime.community.adapter.MyWorkAdapter
import com.sensetime.community.bean.RecommendItemBean
import com.sensetime.community.event.ActionConstants
import com.sensetime.community.ui.common.FlowGridLayoutManager
import com.sensetime.community.ui.common.GridItemDecoration
import com.sensetime.community.ui.common.fragment.RefreshListFragment
import com.sensetime.community.ui.common.viewmodel.RefreshLoadViewModel
import com.sensetime.community.utils.NetworkChecker
import com.sensetime.community.viewmodel.FollowRecordsViewModel
import logging.Logger2

class FollowRecordsFragment : RefreshListFragment<RecommendItemBean>() {

    /**
     * Scoped to this fragment and created lazily on first access, so the viewModel getter and
     * initView share one instance.
     */
    val followViewModel by viewModels<FollowRecordsViewModel>()

    override fun createAdapter(): BaseQuickAdapter<RecommendItemBean, BaseViewHolder> {
        val adapter = MyWorkAdapter()
        adapter.registerWorkLikeEvent(this)
        adapter.reportPageId = "followPage"
        return adapter
    }

    /**
     * Public entry point that runs the same path as a pull-to-refresh.
     */
    fun doOnRefreshData() {
        onRefresh()
    }

    override fun initRecyclerView(recyclerView: RecyclerView) {
        recyclerView.layoutManager = FlowGridLayoutManager(2)
        val padding = resources.getDimensionPixelSize(R.dimen.common_2dp)
        recyclerView.setPadding(padding, 0, padding, 0)
        recyclerView.addItemDecoration(GridItemDecoration())
    }

    override fun initView(view: View, inflater: LayoutInflater) {
        super.initView(view, inflater)
        Logger2.log(TAG, "initView", null)

        followViewModel.refreshData(this)
        followViewModel.observeStateAction(this)
        // The key must match the one in onDestroyView, or the context stays registered after the
        // view is gone.
        NetworkChecker.registerRequestContext("requestRecommendFollowList", requireContext())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        NetworkChecker.unregisterRequestContext("requestRecommendFollowList")
    }

    override fun onRefresh() {
        super.onRefresh()
        Logger2.track("followPage_refresh_pull")

        // Posts on the default bus, so any subscriber on it receives REFRESH_DATA, before the
        // adapter's own refresh runs.
        EventBus.getDefault().post(ActionConstants.REFRESH_DATA)

        (mAdapter as? MyWorkAdapter)?.onRefresh()
    }

    /**
     * Gives the base class the same instance this fragment loads and observes.
     */
    override val viewModel: RefreshLoadViewModel<RecommendItemBean>
        get() = followViewModel

    companion object {
        private const val TAG = "FollowRecordsFragment"
    }
}
