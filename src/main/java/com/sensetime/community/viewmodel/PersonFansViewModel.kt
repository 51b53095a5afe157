/*
 * Loads the paged list of users in a target user's fan list and lets the screen send a relation
 * change for one of them. The base class drives paging by calling loadData with a page number and
 * size. Each request runs on the IO scheduler, delivers on the main thread, and its subscription
 * is handed to addSubscriber. targetUserID has to be set before the first load, since it is sent
 * as is. registerRequestContext and unRegisterRequestContext share requestList, whose names match
 * the tags later passed to NetworkChecker.checkNetError.
 */
package com.sensetime.community.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import applog.AppLogger
import com.renvizo.network.NetworkHolder
import com.sensetime.community.base.BaseListDataBean
import com.sensetime.community.bean.RecommendUser
import com.sensetime.community.bean.RelationReceiveParams
import com.sensetime.community.service.CommunityService
import com.sensetime.community.ui.common.viewmodel.RefreshLoadViewModel
import com.sensetime.community.utils.NetworkChecker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logreport.DebugLog

@SuppressLint("CheckResult")
class PersonFansViewModel : RefreshLoadViewModel<RecommendUser>() {
    companion object {
        private const val TAG = "PersonFansViewModel"
    }

    /**
     * Read on every loadData call; a null value is passed to the service unchanged.
     */
    var targetUserID: String? = null
    private val service by lazy {
        NetworkHolder.ServiceFactory.getService(
            CommunityService::class.java
        )
    }
    val totalRecordCount = MutableLiveData<Int>()
    private var requestList: List<String>? = null

    override fun loadData(
        lifecycleOwner: LifecycleOwner,
        curPage: Int,
        pageSize: Int,
        onSuccess: (BaseListDataBean<RecommendUser>) -> Unit,
        onFailed: (error: String) -> Unit,
    ) {
        val observable =
            service.requestPersonFanList(targetUserID, curPage.toString(), pageSize.toString(), null, null)
        val subscriber = observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
            .observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe({
                // A response flagged as unsuccessful ends the load through onFailed with an empty
                // message, with no network check or logging.
                if (!it.isSuccess) {
                    onFailed.invoke("")
                    return@subscribe
                }
                AppLogger.debug(TAG, "loadData: ${it.data}", null)
                val data = it.data as BaseListDataBean<RecommendUser>?
                if (data == null) {
                    onFailed.invoke("")
                } else {
                    onSuccess.invoke(data)
                    // Only page 1 carries the total into totalRecordCount; for example a first
                    // page with totalRecord 37 posts 37, while pages 2 and later leave it alone,
                    // and a null totalRecord posts nothing.
                    if (curPage == 1) {
                        data.totalRecord?.toInt()?.let { count ->
                            totalRecordCount.postValue(count)
                        }
                    }
                }
            }, {
                // Transport or parsing errors report the throwable's message, or an empty string
                // when it has none.
                onFailed.invoke(it?.message ?: "")
                NetworkChecker.checkNetError(it, "requestPersonFanList")
                DebugLog.log("error", it?.message, TAG, null)
            })
        addSubscriber(subscriber)
    }

    override fun registerRequestContext(context: Context) {
        requestList = listOf("requestPersonFanList", "postRelationReceive")
        // The list was assigned on the previous line, so the non-null assertion holds here.
        NetworkChecker.registerRequestContext(requestList!!, context)
    }

    override fun unRegisterRequestContext() {
        // Does nothing if registration never ran.
        requestList?.let { NetworkChecker.unregisterRequestContext(it) }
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
                // A server-side rejection still arrives through onSuccess, as false; onFailed is
                // reached only when the call itself errors.
                onSuccess(it.isSuccess)
            }) {
                DebugLog.log("error", it?.message, TAG, null)
                onFailed(it?.message ?: "")
                NetworkChecker.checkNetError(it, "postRelationReceive")
            }
        addSubscriber(subscribe)
    }


}
