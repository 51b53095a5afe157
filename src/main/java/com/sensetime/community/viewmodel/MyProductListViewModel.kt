/*
 * Loads pages of the works published by a user for the paging logic of RefreshLoadViewModel. The
 * MineRepo request runs on an io thread and delivers on the main thread. A successful page goes to
 * onSuccess, and every failure goes to onFailed. NetworkChecker errors and the Context registered
 * by registerRequestContext share the "getMyProduct" key.
 */
package com.sensetime.community.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.sensetime.community.base.BaseListDataBean
import com.sensetime.community.bean.RecommendItemBean
import com.sensetime.community.repository.MineRepo
import com.sensetime.community.ui.common.viewmodel.RefreshLoadViewModel
import com.sensetime.community.utils.NetworkChecker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging.DebugLog

class MyProductListViewModel : RefreshLoadViewModel<RecommendItemBean>() {

    private val TAG = "ProductListViewModel"
    private val repo: MineRepo = MineRepo()
    /**
     * Must be set before the first loadData call; otherwise the default empty string is sent.
     */
    var userId: String = ""

    @SuppressLint("CheckResult")
    override fun loadData(
        lifecycleOwner: LifecycleOwner,
        curPage: Int,
        pageSize: Int,
        onSuccess: (BaseListDataBean<RecommendItemBean>) -> Unit,
        onFailed: (String) -> Unit
    ) {
        addSubscriber(
                repo.requestMyWorkList(lifecycleOwner, userId, curPage, pageSize)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Null data on a successful status is reported like a failed status, with an
                    // empty message.
                    if (it.isSuccess()) {
                        val data = it.getData() as BaseListDataBean<RecommendItemBean>?
                        data?.let {
                            onSuccess(it)
                        } ?: run {
                            onFailed("")
                        }
                    } else {
                        onFailed("")
                    }
                }, {
                    DebugLog.log("error", it?.message, TAG, null)
                    // The key must match the one registered in registerRequestContext for
                    // NetworkChecker to use the Context.
                    val errorMsg = NetworkChecker.checkNetError(it, "getMyProduct")
                    onFailed(errorMsg)
                })
        )
    }

    override fun registerRequestContext(context: Context) {
        NetworkChecker.registerRequestContext("getMyProduct", context)
    }

    override fun unRegisterRequestContext() {
        NetworkChecker.unregisterRequestContext("getMyProduct")
    }
}
