/*
 * Loads the paged list of users that a target user follows, and posts a relation change for one of
 * them. Paging is driven by the base class through loadData, and the first page also fills two
 * LiveData fields, one with recommended attentions and one with the total count. Each request is
 * subscribed on the IO scheduler, observed on the main thread and handed to addSubscriber.
 * requestList is shared by register and unregister, and its names match the tags given to
 * NetworkChecker.checkNetError.
 */
package com.sensetime.community.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import applog.AppLogger
import com.renvizo.network.NetworkHolder
import com.sensetime.community.base.BaseListDataBean
import com.sensetime.community.bean.PersonFollowListData
import com.sensetime.community.bean.RecommendUser
import com.sensetime.community.bean.RelationReceiveParams
import com.sensetime.community.service.CommunityService
import com.sensetime.community.ui.common.viewmodel.RefreshLoadViewModel
import com.sensetime.community.utils.NetworkChecker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logreport.DebugLog

@SuppressLint("CheckResult")
class PersonFollowersViewModel : RefreshLoadViewModel<RecommendUser>() {
    companion object {
        private const val TAG = "PersonFollowersViewModel"
    }

    private val service by lazy {
        NetworkHolder.ServiceFactory.getService(
            CommunityService::class.java
        )
    }
    /**
     * Filled from the first page's attentionList; an empty list is posted when that field is null,
     * so observers can clear earlier entries.
     */
    val recommendAttentions = MutableLiveData<List<RecommendUser>>()
    val totalRecordCount = MutableLiveData<Int>()
    private var requestList: List<String>? = null

    /**
     * Read on every loadData call and passed to the service unchanged, null included.
     */
    var targetUserID: String? = null

    override fun loadData(
        lifecycleOwner: LifecycleOwner,
        curPage: Int,
        pageSize: Int,
        onSuccess: (BaseListDataBean<RecommendUser>) -> Unit,
        onFailed: (error: String) -> Unit,
    ) {
        val observable =
            service.requestPersonFollowList(targetUserID, curPage.toString(), pageSize.toString(), null, null)
        val subscriber = observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
            .observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe({
                // An unsuccessful flag ends the load with an empty message and skips the network
                // check.
                if (!it.isSuccess) {
                    onFailed.invoke("")
                    return@subscribe
                }
                AppLogger.debug(TAG, "loadData: ${it.data}", null)
                // Read as PersonFollowListData, which onSuccess accepts as a page of RecommendUser
                // and which also carries attentionList.
                val data = it.data as PersonFollowListData?
                if (data == null) {
                    onFailed.invoke("")
                } else {
                    onSuccess.invoke(data)
                    // Only page 1 updates the two LiveData fields; for example a first page with
                    // attentionList null and totalRecord 12 posts an empty list and 12, while page
                    // 2 posts neither.
                    if (curPage == 1) {
                        recommendAttentions.postValue(data.attentionList ?: ArrayList())
                        data.totalRecord?.toInt()?.let { count ->
                            totalRecordCount.postValue(count)
                        }
                    }
                }
            }, {
                onFailed.invoke(it?.message ?: "")
                NetworkChecker.checkNetError(it, "requestPersonFollowList")
                DebugLog.log("error", it?.message, TAG, null)
            })
        addSubscriber(subscriber)
    }

    fun postRelationReceive(
        params: RelationReceiveParams,
        onSuccess: (Boolean) -> Unit,
        onFailed: (String) -> Unit,
    ) {
        val observable = service.postRelationReceive(params)
        val subscribe = observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The caller receives the server's isSuccess flag, so a rejected change comes back
                // here as false rather than through onFailed.
                onSuccess(it.isSuccess)
            }) {
                DebugLog.log("error", it?.message, TAG, null)
                onFailed(it?.message ?: "")
                NetworkChecker.checkNetError(it, "postRelationReceive")
            }
        addSubscriber(subscribe)
    }

    override fun registerRequestContext(context: Context) {
        requestList = listOf("requestPersonFollowList", "postRelationReceive")
        // requestList was assigned just above, so the non-null assertion holds.
        NetworkChecker.registerRequestContext(requestList!!, context)
    }

    override fun unRegisterRequestContext() {
        // Does nothing if register was never called.
        requestList?.let { NetworkChecker.unregisterRequestContext(it) }
    }
}
