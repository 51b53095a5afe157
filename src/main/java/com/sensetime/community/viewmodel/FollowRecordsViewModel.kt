/*
 * Loads pages of follow-feed items. With each first page it also publishes whether the feed is
 * empty and a list of recommended users to follow. The request runs on an Rx IO thread and its
 * result is observed on the main thread. There a companion handler receives the view model itself
 * so it can post to that instance's LiveData. Errors are logged, passed to onFailed and reported
 * to NetworkChecker under the request name.
 */
package com.sensetime.community.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.renvizo.network.bean.HttpResponse
import com.renvizo.network.NetworkHolder
import com.sensetime.community.base.BaseListDataBean
import com.sensetime.community.bean.FollowListData
import com.sensetime.community.bean.RecommendItemBean
import com.sensetime.community.bean.RecommendUser
import com.sensetime.community.service.CommunityService
import com.sensetime.community.ui.common.viewmodel.RefreshLoadViewModel
import com.sensetime.community.utils.NetworkChecker
import debug.DebugLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging.Logger

@SuppressLint("CheckResult")
class FollowRecordsViewModel : RefreshLoadViewModel<RecommendItemBean>() {

    private val service by lazy { NetworkHolder.create(CommunityService::class.java) }
    private val recordsEmpty = MutableLiveData<Boolean>()
    val recommendAttentions = MutableLiveData<List<RecommendUser>>()

    override fun loadData(
        lifecycleOwner: LifecycleOwner,
        curPage: Int,
        pageSize: Int,
        onSuccess: (BaseListDataBean<RecommendItemBean>) -> Unit,
        onFailed: (String) -> Unit
    ) {
        // The view model is passed to the handler because companion functions have no instance of
        // their own to post LiveData on.
        service.requestRecommendFollowList("$curPage", "$pageSize", null, null)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onLoadDataResponse(onSuccess, curPage, this, onFailed, it) }
                ,{ onLoadDataError(onFailed, it) }
            )
            .apply { addSubscriber(this) }
    }

    /**
     * Returns the same MutableLiveData object as recordsEmpty, so callers can also set its value.
     */
    fun getRecordsEmpty(): MutableLiveData<Boolean> = recordsEmpty


    companion object {
        private const val TAG = "FollowRecordsViewModel"


        private fun onLoadDataResponse(
            onSuccess: ((FollowListData) -> Unit),
            curPage: Int,
            vm: FollowRecordsViewModel,
            onFailed: ((String) -> Unit),
            httpResponse: HttpResponse<*>
        ) {
            if (!httpResponse.isSuccess) {
                onFailed.invoke("")
                return
            }
            Logger.i(TAG, "loadData: " + httpResponse.data, null)
            val followListData = httpResponse.data as FollowListData?
            if (followListData == null) {
                onFailed.invoke("")
                return
            }
            // onSuccess runs synchronously before the posts below, and postValue delivers later on
            // the main thread, so the page reaches onSuccess before observers of these two values
            // run.
            onSuccess.invoke(followListData)


            // Only the first page sets emptiness and the attention list, and later pages leave
            // both unchanged. Null or empty records post true, and a null attentionList posts an
            // empty list, so observers never get null from here.
            if (curPage == 1) {
                if (followListData.records.isNullOrEmpty()) {
                    vm.recordsEmpty.postValue(true)
                } else {
                    vm.recordsEmpty.postValue(false)
                }
                vm.recommendAttentions.postValue(followListData.attentionList ?: ArrayList())
            }
        }

        private fun onLoadDataError(onFailed: ((String) -> Unit), error: Throwable) {
            DebugLog.e("error", error.message, TAG, null)
            onFailed.invoke(error.message ?: "")
            NetworkChecker.checkNetError(error, "requestRecommendFollowList")
        }
    }
}
