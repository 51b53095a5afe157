/*
 * Adds pull-to-refresh to a list fragment. getRecyclerView finds the refresh layout and the list
 * in the inflated view. A pull calls onRefresh, which asks the view model to reload. Observed
 * refreshed lists replace the adapter's contents. dismissCustomLoading ends the refresh animation
 * and hides the optional loading view.
 */
package com.sensetime.community.ui.common.fragment

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.renvizo.common.widget.CommonLoadingView
import com.sensetime.community.R

/**
 * 列表组件Fragment基类
 */
abstract class RefreshListFragment<T> : BaseListFragment<T>() {
    lateinit var mRefreshLayout: SmartRefreshLayout

    var mLoadingView: CommonLoadingView? = null


    override fun getContentView(): Int = R.layout.fragment_refresh_list

    override fun getRecyclerView(rootView: View): RecyclerView {
        // mRefreshLayout is assigned only here, so this must run before initView or any other
        // member touches it.
        mRefreshLayout = rootView.findViewById(R.id.srl_list)!!
        return rootView.findViewById(R.id.rv_list)!!
    }

    override fun initView(view: View, inflater: LayoutInflater) {
        super.initView(view, inflater)
        view?.let {
            mLoadingView = it.findViewById(R.id.refresh_loading_view)
            // Starts the loading view only when needProgress returns true, which is false by
            // default.
            showProgress()
        }
        mRefreshLayout.setOnRefreshListener { onRefresh() }
        viewModel.refreshedDataList.observe(viewLifecycleOwner) { onRefreshData(it) }
        viewModel.applyLoadingCustom()
    }


    fun autoRefresh() {
        mRefreshLayout.autoRefresh()
    }

    override fun onDestroyView() {
        // Clearing the listener stops pulls from calling onRefresh once the view is gone.
        mRefreshLayout.setOnRefreshListener(null)
        super.onDestroyView()
    }

    override fun dismissCustomLoading(success: Boolean) {
        super.dismissCustomLoading(success)
        // Ends the refresh animation on both success and failure.
        mRefreshLayout.finishRefresh(success)
        hideProgress()
    }


    open fun onRefresh() {
        viewModel.refreshData(this)
    }

    open fun needProgress() = false

    open fun onRefreshData(data: List<T>) {
        // Replaces the whole list rather than appending to it.
        mAdapter.setList(data)
    }

    fun showProgress() {
        if (needProgress()) {
            mLoadingView?.let { it.startLoading() }
        }
    }

    private fun hideProgress() {
        if (needProgress()) {
            mLoadingView?.let { it.stopLoading() }
        }
    }
}
