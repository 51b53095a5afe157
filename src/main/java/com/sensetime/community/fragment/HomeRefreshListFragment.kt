/*
 * Base for home-tab list fragments that reload when the parent screen resumes or on
 * pull-to-refresh, replacing the adapter's list with each value the view model's refreshedDataList
 * emits. When the custom loading indicator is dismissed, it posts APP_MINE_PULL_REFRESH on
 * EventBus. Subclasses supply the type and flag strings and may override onRefreshData.
 */
package com.sensetime.community.fragment

import android.view.LayoutInflater
import android.view.View

import com.sensetime.community.event.ActionConstants
import com.sensetime.community.ui.common.fragment.BaseListFragment

import org.greenrobot.eventbus.EventBus

abstract class HomeRefreshListFragment<T> : BaseListFragment<T>() {
    abstract val type: String
    abstract val refreshFlag: String
    abstract val refreshDoneFlag: String

    @Suppress("UNCHECKED_CAST")
    override fun initView(view: View, inflater: LayoutInflater) {
        super.initView(view, inflater)
        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed and
        // observers do not pile up when the view is recreated.
        viewModel.refreshedDataList.observe(viewLifecycleOwner) { list ->
            onRefreshData(list)
        }
        viewModel.applyLoadingCustomOnlyOnce()
    }

    open fun onParentResume() {
        viewModel.refreshData(this)
    }

    open fun onRefresh() {
        viewModel.refreshData(this)
    }

    override fun dismissCustomLoading(success: Boolean) {
        super.dismissCustomLoading(success)
        EventBus.getDefault().post(ActionConstants.APP_MINE_PULL_REFRESH)
    }

    open fun onRefreshData(data: List<T>) {
        mAdapter.setList(data)
    }
}
