/*
 * Shows a two-column list of works for one filter resource, under a header that describes that
 * resource. The caller sets deviceResourceID, workType, reportExtras and slidingUpPanelLayout
 * before the view is built. createAdapter inflates the header and attaches it to a MyWorkAdapter.
 * initView passes the ID and type to the view model, starts loading and fills the header from
 * resourceInfo. initRecyclerView makes the adapter's outDragging flag follow the sliding panel's
 * drag state.
 */
package com.sensetime.community.fragment

import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sensetime.community.R
import com.sensetime.community.adapter.MyWorkAdapter
import com.sensetime.community.bean.FilterResourceInfo
import com.sensetime.community.bean.RecommendItemBean
import com.sensetime.community.databinding.CommunityHeaderFilterDetailListBinding
import com.sensetime.community.ui.common.FlowGridLayoutManager
import com.sensetime.community.ui.common.fragment.BaseListFragment
import com.sensetime.community.utils.CommunityFormatUtils
import com.sensetime.community.utils.NetworkChecker
import com.sensetime.community.viewmodel.FilterDetailListViewModel
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState
import logging.AppLogger

class FilterDetailListFragment : BaseListFragment<RecommendItemBean>() {

    companion object {
        private const val TAG = "FilterDetailListFragment"
    }

    /**
     * Stays null until createAdapter runs, so updateHeaderView does nothing before then.
     */
    var headerBinding: CommunityHeaderFilterDetailListBinding? = null
    /**
     * If this is still null when initRecyclerView runs, the list is never tied to a panel and
     * outDragging is never changed.
     */
    var slidingUpPanelLayout: SlidingUpPanelLayout? = null

    var deviceResourceID: String = ""
    var workType: Int = 1
    var reportExtras: Map<String, Any> = mapOf()
    override val viewModel: FilterDetailListViewModel by viewModels()

    /**
     * Only a MyWorkAdapter has the flag, so any other adapter is left as it is.
     */
    private fun setOutDragging(dragging: Boolean) {
        val adapter = mAdapter
        if (adapter is MyWorkAdapter) {
            adapter.outDragging = dragging
        }
    }

    private fun updateHeaderView(resource: FilterResourceInfo) {
        headerBinding?.apply {
            // INVISIBLE keeps the view's space, so the header layout does not shift when the count
            // is missing.
            tvPeopleUse.visibility = if (resource.resourceUseUserNum == null) View.INVISIBLE else View.VISIBLE
            tvPeopleUse.text = String.format(
                tvPeopleUse.resources.getString(R.string.community_filter_detail_people_use),
                CommunityFormatUtils.formatCount(resource.resourceUseUserNum ?: 0L)
            )
            tvContent.text = resource.resourceContent
            tvName.text = resource.resourceName
            Glide.with(ivIcon).load(resource.resourceIcon).into(ivIcon)
        }
    }

    override fun createAdapter(): BaseQuickAdapter<RecommendItemBean, BaseViewHolder> {
        val adapter = MyWorkAdapter()
        headerBinding = CommunityHeaderFilterDetailListBinding.inflate(layoutInflater).apply {
            adapter.addHeaderView(this.root)
        }
        // Keeps the resource header on screen even when the list is empty.
        adapter.headerWithEmptyEnable = true
        adapter.registerWorkLikeEvent(this)
        adapter.reportPageId = "filterHub"
        // The adapter keeps the map it gets here, so assigning reportExtras after this call does
        // not reach the adapter.
        adapter.reportExtras = reportExtras
        adapter.showFilterTag = false
        return adapter
    }

    override fun initRecyclerView(recyclerView: RecyclerView) {
        recyclerView.layoutManager = FlowGridLayoutManager(2)
        val padding = resources.getDimensionPixelSize(R.dimen.common_2dp)
        recyclerView.setPadding(padding, 0, padding, 0)
        slidingUpPanelLayout?.setScrollableView(recyclerView)
        slidingUpPanelLayout?.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View?, slideOffset: Float) = Unit

            override fun onPanelStateChanged(panel: View?, previousState: PanelState?, newState: PanelState?) {
                // True only in DRAGGING; any other state, null included, clears the flag.
                setOutDragging(newState == PanelState.DRAGGING)
            }
        })
    }

    override fun initView(view: View, inflater: LayoutInflater) {
        super.initView(view, inflater)
        AppLogger.log(TAG, "initView", null)
        // Both values are set before refreshData so that the first request uses them.
        viewModel.deviceResourceID = deviceResourceID
        viewModel.workType = workType
        viewModel.refreshData(this)
        viewModel.observeStateAction(this)

        viewModel.resourceInfo.observe(viewLifecycleOwner, Observer {
            // A null resourceInfo value throws here.
            updateHeaderView(it!!)
        })

        // This key must match the one removed in onDestroyView, or the context stays registered.
        NetworkChecker.registerRequestContext("requestFilterRecommendList", requireContext())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        NetworkChecker.unregisterRequestContext("requestFilterRecommendList")
    }
}
