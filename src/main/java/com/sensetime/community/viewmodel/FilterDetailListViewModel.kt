/*
 * Supplies pages of recommended items for one filter resource to the paging logic in
 * RefreshLoadViewModel. loadData sends deviceResourceID and workType with the page number and
 * size, so both fields must be set before a load starts. A non-success reply, a null body and a
 * stream error all end in onFailed with an empty message; only errors are logged. On page 1 the
 * resource info in the reply is also posted to resourceInfo. It is therefore published once per
 * fresh load, not for every page.
 */
package com.sensetime.community.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.renvizo.network.ServiceFactory
import com.sensetime.community.base.BaseListDataBean
import com.sensetime.community.bean.FilterResourceInfo
import com.sensetime.community.bean.RecommendItemBean
import com.sensetime.community.service.CommunityService
import com.sensetime.community.ui.common.viewmodel.RefreshLoadViewModel
import com.sensetime.community.utils.NetworkChecker
import debug.DebugLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging.Logger2

@SuppressLint("CheckResult")
class FilterDetailListViewModel : RefreshLoadViewModel<RecommendItemBean>() {

    /**
     * Created on first use from ServiceFactory, as in the other community view models.
     */
    private val service: CommunityService by lazy { createCommunityService() }

    companion object {
        private const val TAG = "FollowRecordsViewModel"
    }

    /**
     * Set only from first-page replies that carry deviceResourceInfo.
     */
    val resourceInfo = MutableLiveData<FilterResourceInfo>()

    /**
     * Sent as is with each request; left empty, the request carries an empty ID.
     */
    var deviceResourceID = ""

    var workType = 1

    override fun loadData(
        lifecycleOwner: LifecycleOwner,
        curPage: Int,
        pageSize: Int,
        onSuccess: (BaseListDataBean<RecommendItemBean>) -> Unit,
        onFailed: (String) -> Unit
    ) {
        service.requestFilterRecommendList(
            deviceResourceID,
            workType,
            "${curPage}",
            "${pageSize}"
        )
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccess()) {
                    Logger2.log(TAG, "loadData: ${response.data}", null)
                    val data = response.data
                    if (data != null) {
                        // onSuccess runs before resourceInfo is posted, so list consumers get the
                        // page first.
                        onSuccess(data)
                        // Later pages, or a first page whose deviceResourceInfo is null, leave
                        // resourceInfo unchanged; for example, curPage 3 never updates it.
                        if (curPage == 1) {
                            data.deviceResourceInfo?.let {
                                resourceInfo.postValue(it)
                            }
                        }
                    } else {
                        onFailed("")
                    }
                } else {
                    onFailed("")
                }
            }, { err ->
                onLoadDataError(err)
                // The error is reported to the network checker and logged first, and the caller
                // always receives an empty message.
                onFailed("")
            }).also {
                // Registered with the base class's subscriber tracking, as in the feedback view
                // model.
                addSubscriber(it)
            }
    }

    private fun createCommunityService(): CommunityService {
        return ServiceFactory.instance.create(CommunityService::class.java)
    }

    private fun onLoadDataError(err: Throwable?) {
        NetworkChecker.checkNetError(err, "requestFilterRecommendList")
        DebugLog.log("error", err?.message, TAG, null)
    }
}
