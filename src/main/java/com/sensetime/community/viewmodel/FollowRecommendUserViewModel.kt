/*
 * Loads pages of recommended users through an Rx request and drops, before handing each page on,
 * any user id the person has chosen to hide. Hidden ids live in a process-wide LruCache held by
 * the companion object. The cache is filled lazily from a JSON file in the app cache directory and
 * rewritten in full after every change. Responses are observed on the main thread and routed to
 * companion handlers that call the page's onSuccess or onFailed. Network errors go to
 * NetworkChecker under the same request ids that registerRequestContext registers, and reads and
 * writes of the hidden set share the companion's lock.
 */
package com.sensetime.community.viewmodel

import android.annotation.SuppressLint
import android.content.Context
import android.util.LruCache
import androidx.lifecycle.LifecycleOwner
import androidx.paging.AppHelpers
import com.renvizo.common.utils.AppUtils
import com.renvizo.network.bean.HttpResponse
import com.renvizo.network.NetworkHolder
import com.sensetime.community.base.BaseListDataBean
import com.sensetime.community.bean.RecommendUser
import com.sensetime.community.bean.RelationReceiveParams
import com.sensetime.community.service.CommunityService
import com.sensetime.community.ui.common.viewmodel.RefreshLoadViewModel
import com.sensetime.community.utils.NetworkChecker
import debug.DebugLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import org.json.JSONObject
import java.io.File

@SuppressLint("CheckResult")
class FollowRecommendUserViewModel : RefreshLoadViewModel<RecommendUser>() {

    private val service by lazy { NetworkHolder.create(CommunityService::class.java) }

    override fun loadData(
        lifecycleOwner: LifecycleOwner,
        curPage: Int,
        pageSize: Int,
        onSuccess: (BaseListDataBean<RecommendUser>) -> Unit,
        onFailed: (String) -> Unit
    ) {
        // Touching hideRecommendUsers here forces its lazy file read onto an IO thread if nothing
        // has loaded it yet; the request below does not wait for this coroutine.
        CoroutineScope(Dispatchers.IO).launch {
            AppHelpers.logInfo("hide users: ", hideRecommendUsers.size(), TAG, null)
        }
        // Page number and size are sent as strings, and the resulting Disposable is passed to
        // addSubscriber.
        service.requestRecommendUserList("$curPage", "$pageSize")
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onLoadDataResponse(onFailed, onSuccess, it) },
                { onLoadDataError(onFailed, it) })
            .apply { addSubscriber(this) }
    }

    var requestIdList: List<String>? = null
    /**
     * These ids are the same strings the error handlers pass to NetworkChecker.checkNetError for
     * the two requests.
     */
    override fun registerRequestContext(context: Context) {
        requestIdList = listOf("requestRecommendUserList", "postRelationReceive")
        NetworkChecker.registerRequestContext(requestIdList!!, context)
    }

    /**
     * Does nothing if registerRequestContext never ran, since requestIdList starts as null.
     */
    override fun unRegisterRequestContext() {
        requestIdList?.apply {
            NetworkChecker.unregisterRequestContext(this)
        }
    }

    fun postRelationReceive(
        params: RelationReceiveParams,
        onSuccess: (Boolean) -> Unit,
        onFailed: (String) -> Unit,
    ) {
        service.postRelationReceive(params)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onRelationReceiveResponse(onSuccess, it) },
                { onRelationReceiveError(onFailed, it) })
            .apply { addSubscriber(this) }
    }

    /**
     * Hides the id for later page loads only; a page already delivered is not changed. Any
     * exception from marking or saving is printed rather than passed to the caller.
     */
    fun postHideRecommendUser(userId: String) {
        try {
            setUserRecommendUserHide(userId, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    companion object {
        private const val TAG = "FollowRecommendUserViewModel"

        private const val FILE_CACHE_HIDE_RECOMMEND = "hide_recommend_users.json"

        /**
         * Resolved on first use, so AppUtils must be able to supply an app context by then.
         */
        private val hideRecommendUsersFile by lazy {
            File(AppUtils.getAppContext().cacheDir, FILE_CACHE_HIDE_RECOMMEND)
        }

        private fun onLoadDataResponse(
            onFailed: ((String) -> Unit)?,
            onSuccess: ((BaseListDataBean<RecommendUser>) -> Unit)?,
            httpResponse: HttpResponse<*>) {
            // A failed response and a null data payload both reach onFailed with an empty message.
            if (!httpResponse.isSuccess) {
                onFailed?.invoke("")
                return
            }
            Logger.i(TAG, "loadData: " + httpResponse.data, null)
            val bean = httpResponse.data as BaseListDataBean<RecommendUser>?
            if (bean == null) {
                onFailed?.invoke("")
                return
            }
            // Replaces records with only the visible users, and null records stay null. For
            // example, records [a, b, c] with b hidden become [a, c], so a page can hold fewer
            // items than pageSize.
            bean.records = bean.records?.toMutableList()?.let { users ->
                users.filter {
                    !isUserRecommendUserHide(it.userID)
                }
            }
            onSuccess?.invoke(bean)
        }

        private fun onLoadDataError(onError: ((String) -> Unit)?, error: Throwable) {
            DebugLog.e("error", error.message, TAG, null)
            onError?.invoke(error.message ?: "")
            NetworkChecker.checkNetError(error, "requestRecommendUserList")
        }

        private fun onRelationReceiveResponse(callback: ((Boolean) -> Unit)?, result: HttpResponse<*>) {
            callback?.invoke(result.isSuccess)
        }

        private fun onRelationReceiveError(onError: ((String) -> Unit)?, error: Throwable?) {
            DebugLog.e("error", error?.message, TAG, null)
            onError?.invoke(error?.message ?: "")
            NetworkChecker.checkNetError(error, "postRelationReceive")
        }

        private const val MAX_HIDE_USERS = 500

        /**
         * Holds at most MAX_HIDE_USERS ids, so putting a 501st evicts the least recently used one,
         * and that user can be recommended again. Only keys stored as true in the file are loaded,
         * and a missing or unparsable file leaves the cache empty.
         */
        private val hideRecommendUsers by lazy {
            val list = LruCache<String, Boolean>(MAX_HIDE_USERS)
            try {
                if (hideRecommendUsersFile.exists()) {
                    val json = hideRecommendUsersFile.readText()
                    val jsonObj = JSONObject(json)
                    val iterator = jsonObj.keys()
                    while (iterator.hasNext()){
                        iterator.next().let { it ->
                            jsonObj.optBoolean(it, false).apply {
                                if (this){
                                    list.put(it, true)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            list
        }


        @Synchronized
        fun isUserRecommendUserHide(userId: String): Boolean {
            // An empty id counts as hidden
            if (userId.isEmpty()) return true
            // LruCache.get also marks the id as recently used, so ids that keep coming back in
            // results are the last to be evicted.
            return hideRecommendUsers[userId] ?: false
        }

        /**
         * Un-hiding removes the entry instead of storing false, so the cache only ever holds true
         * values.
         */
        @Synchronized
        fun setUserRecommendUserHide(userId: String, isHide: Boolean = true) {
            if (isHide) {
                hideRecommendUsers.put(userId, true)
            } else {
                hideRecommendUsers.remove(userId)
            }
            saveHideUsersToFile()
        }

        /**
         * Runs while setUserRecommendUserHide already holds the same companion lock, which the
         * same thread may take again. Each call replaces the file with the whole current snapshot,
         * so the file never lists more than MAX_HIDE_USERS ids.
         */
        @Synchronized
        private fun saveHideUsersToFile() {
            if (hideRecommendUsersFile.parentFile?.exists() == false) {
                hideRecommendUsersFile.parentFile?.mkdirs()
            }

            try {
                val newest = JSONObject()
                hideRecommendUsers.snapshot().forEach { (t, u) ->
                    if (u){
                        newest.put(t, true)
                    }
                }
                hideRecommendUsersFile.writeText(newest.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }
}
