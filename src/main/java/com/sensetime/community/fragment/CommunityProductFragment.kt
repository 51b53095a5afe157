/*
 * Shows recommended works in a refreshable two-column list, with loading and paging run by
 * ProductListViewModel through the RefreshListFragment base class. A newly published work reported
 * by PublishManager's LiveData is placed into the list just after the leading activity items.
 * EventBus events trigger a scroll-to-top refresh or remove a deleted work. The fragment registers
 * with EventBus in initView and unregisters in onDestroyView, so events are handled only while the
 * view exists. Page start and end are reported on resume and pause.
 */
package com.sensetime.community.fragment

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import applog.AppLogger
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renvizo.base.fragment.BaseFragment
import com.renvizo.common.applyPressedAlpha
import com.sensetime.community.R
import com.sensetime.community.adapter.MyWorkAdapter
import com.sensetime.community.bean.EventData
import com.sensetime.community.bean.RecommendItemBean
import com.sensetime.community.bean.UploadResult
import com.sensetime.community.event.ActionConstants
import com.sensetime.community.ui.common.FlowGridLayoutManager
import com.sensetime.community.ui.common.fragment.RefreshListFragment
import com.sensetime.community.ui.common.viewmodel.RefreshLoadViewModel
import com.sensetime.community.utils.PublishManager
import com.sensetime.community.viewmodel.ProductListViewModel
import com.sensetime.community.widget.VMELoadFooter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommunityProductFragment : RefreshListFragment<RecommendItemBean>() {

    /**
     * Fragment-scoped view model, also handed to the base class through the viewModel override.
     */
    internal val mViewModel: ProductListViewModel by viewModels()

    /**
     * Keeps the empty view hidden on the first onResume while the initial load runs; cleared at
     * the end of every onResume.
     */
    private var isFirstShow: Boolean = true

    companion object {
        const val TAG = "CommunityProductFragment"
        fun newInstance(): BaseFragment = CommunityProductFragment()
    }

    override fun initView(view: View, inflater: LayoutInflater) {
        super.initView(view, inflater)
        autoRefresh()

        mViewModel.refreshData(this)
        mViewModel.observeStateAction(this)
        EventBus.getDefault().register(this)

        // Tied to viewLifecycleOwner, so the observer is dropped with the view and not added twice
        // when the view is recreated.
        PublishManager.instance.stateLiveData.observe(
            viewLifecycleOwner,
            Observer {
                if (it.state == UploadResult.STATE_SUCCESS) {
                    val data = it.publishResponse
                    data?.let { bean ->
                        mRvList.scrollToPosition(0)
                        // Running inside post defers the adapter change until after the queued
                        // scroll to the top.
                        mRvList.post {
                            bean.isNewPublish = true
                            AppLogger.log(TAG, "onChanged:  mAdapter.data.size = " + mAdapter.data.size, null)
                            // The insert index sits just past the activity items and falls back to
                            // 0 when it is not below the list size. With 3 activity items, a list
                            // of 3 items inserts at 0, and a list of 10 items inserts at 3.
                            var activityItemCount = mViewModel.activityItemCount
                            if (activityItemCount >= mAdapter.data.size) {
                                activityItemCount = 0
                            }
                            // On an empty list there is nothing at the index, so the work is added
                            // at 0.
                            val current = if (mAdapter.data.isNotEmpty()) mAdapter.getItem(activityItemCount) else null
                            // 插入位置已是新发布作品则替换，否则插入
                            if (current != null && current.isNewPublish) {
                                mAdapter.setData(activityItemCount, bean)
                            } else {
                                mAdapter.addData(activityItemCount, bean)
                            }
                            // Index 0 is already visible from the earlier scroll, so only a later
                            // index needs a second scroll.
                            if (activityItemCount > 0) {
                                mRvList.scrollToPosition(activityItemCount)
                            }
                        }
                    }
                }
            }
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Takes events of any type on the main thread and acts only on the two it recognises.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: Any) {
        if (event == ActionConstants.APP_MINE_REFRESH_DATA) {
            refreshData()
        } else if (event is EventData) {
            if (event.code == ActionConstants.APP_DELETE_WORK) {
                // The event payload is cast to String and used as the work id.
                deleteWork(event.data as String)
            }
        }
    }

    private fun deleteWork(workId: String) {
        if (isAdded) {
            (mAdapter as MyWorkAdapter).remove(workId)
        }
    }

    /**
     * The empty view is hidden before the base refresh starts, so it does not stay over the list
     * while loading.
     */
    override fun onRefresh() {
        hideEmptyView()
        super.onRefresh()
        AppLogger.trackEvent("recommendPage_refresh_pull")
        EventBus.getDefault().post(ActionConstants.REFRESH_DATA)
        if (mAdapter is MyWorkAdapter) {
            (mAdapter as MyWorkAdapter).onRefresh()
        }
    }

    fun refreshData() {
        if (isAdded) {
            mRvList.scrollToPosition(0)
            // Waits 100 ms after jumping to the top before starting the refresh.
            mRvList.postDelayed({
                autoRefresh()
            }, 100L)
        }
    }

    override val viewModel: RefreshLoadViewModel<RecommendItemBean>
        get() {
        return mViewModel
    }

    override fun createAdapter(): BaseQuickAdapter<RecommendItemBean, BaseViewHolder> {
        val adapter = MyWorkAdapter()
        adapter.registerWorkLikeEvent((this))
        adapter.reportPageId = "recommendPage"
        return adapter
    }

    override fun initAdapter() {
        mAdapter.setHasStableIds(true)
        mAdapter.loadMoreModule.loadMoreView = VMELoadFooter()
        // Load-more is triggered when two items remain before the end of the list.
        mAdapter.loadMoreModule.preLoadNumber = 2
        mAdapter.animationEnable = false
        val emptyView = LayoutInflater.from(requireContext()).inflate(
            R.layout.view_common_empty_list_in_product,
            mRvList,
            false
        )
        val retryView = emptyView.findViewById<TextView>(R.id.tv_retry)!!
        retryView.applyPressedAlpha()
        retryView.setOnClickListener {
            onEmptyRetryClick(retryView)
        }
        mAdapter.setEmptyView(emptyView!!)
        // Hidden at setup; onResume and onRefresh decide later whether it shows.
        hideEmptyView()
    }

    override fun initRecyclerView(recyclerView: RecyclerView) {
        // Two columns with 2dp of horizontal padding on each side.
        recyclerView.layoutManager = FlowGridLayoutManager(2)
        val margin = resources.getDimensionPixelSize(R.dimen.common_2dp)
        recyclerView.setPadding(margin, 0, margin, 0)
    }

    override fun onResume() {
        super.onResume()
        reportBeginEvent()
        if (mAdapter.data.isEmpty()) {
            if (!isFirstShow) {
                showEmptyView()
            }
        }
        isFirstShow = false
    }

    override fun onPause() {
        reportEndEvent()
        super.onPause()
        if (mAdapter.data.isEmpty()) {
            // Ends an unfinished refresh as failed when leaving the page with no data.
            mRefreshLayout.finishRefresh(false)
        }
    }

    private fun reportBeginEvent() {
        AppLogger.trackEvent("recommendPage_beginTime")
    }

    private fun reportEndEvent() {
        AppLogger.trackEvent("recommendPage_endTime")
    }

    private fun onEmptyRetryClick(retryView: TextView) {
        // Ends the current refresh as failed first, so the posted autoRefresh can start a new one.
        mRefreshLayout.finishRefresh(false)
        retryView.post {
            autoRefresh()
        }
    }
}
