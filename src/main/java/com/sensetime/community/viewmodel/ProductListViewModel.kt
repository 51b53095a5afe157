/*
 * Loads pages of recommended items through ProductRepo on an IO thread and hands each page to the
 * caller's onSuccess or onFailed callback on the main thread. When mCurPage is 1, the page is
 * first reordered so that items carrying activity data come first, and their count is stored in
 * activityItemCount. The request key "fetchWorkList" links registerRequestContext, the error
 * mapping and unRegisterRequestContext.
 */
package com.sensetime.community.viewmodel

import android.annotation.SuppressLint
import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.sensetime.community.base.BaseListDataBean
import com.sensetime.community.bean.RecommendItemBean
import com.sensetime.community.repository.ProductRepo
import com.sensetime.community.ui.common.viewmodel.RefreshLoadViewModel
import com.sensetime.community.utils.NetworkChecker

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ProductListViewModel : RefreshLoadViewModel<RecommendItemBean>() {
    companion object {
        const val TAG = "ProductListViewModel"
    }

    private val product = ProductRepo()

    var activityItemCount: Int = 0

    /**
     * Moves every record with non-null activityData to the front and keeps the relative order
     * within both groups, for example [A, B*, C, D*] becomes [B*, D*, A, C] with activityItemCount
     * set to 2.
     */
    private fun handleData(data: BaseListDataBean<RecommendItemBean>) {
        data.records?.also { listData ->
            /** 把有活动专题的拿来重排 */
            val listDataCopy = listData.toMutableList()
            listData.filter { it.activityData != null }.toList().also { filterData ->
                if (filterData.isNotEmpty()) {
                    // This method assigns the count only when at least one activity item is found,
                    // so on a page without one it leaves the earlier value in place.
                    activityItemCount = filterData.size
                    listDataCopy.removeAll(filterData)
                    listDataCopy.addAll(0, filterData)
                }
            }
            data.records = listDataCopy.toList()
        }
    }

    @SuppressLint("CheckResult")
    override fun loadData(
        lifecycleOwner: LifecycleOwner,
        curPage: Int,
        pageSize: Int,
        onSuccess: (BaseListDataBean<RecommendItemBean>) -> Unit,
        onFailed: (String) -> Unit
    ) {
        val disposable = product.fetchWorkList(lifecycleOwner,curPage, pageSize).subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isSuccess) {
                    it.data?.also { data ->
                        if (mCurPage == 1) {
                            handleData(data)
                        }
                        onSuccess(data)
                    } ?: onFailed("")
                } else {
                    onFailed("")
                }
            }, {
                // The throwable is turned into a message under the same key that
                // registerRequestContext registers.
                onFailed(NetworkChecker.checkNetError(it, "fetchWorkList"))
            })
        addSubscriber(disposable)

    }

    override fun registerRequestContext(context: Context) {
        NetworkChecker.registerRequestContext("fetchWorkList", context)
    }

    override fun unRegisterRequestContext() {
        NetworkChecker.unregisterRequestContext("fetchWorkList")
    }
}
