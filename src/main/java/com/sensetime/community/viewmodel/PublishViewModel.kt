/*
 * Fetches the activity list through CommunityRepo off the main thread, keeps only activities whose
 * time window contains the current moment, and publishes the result in activityLabelLiveData.
 * Subscriptions are gathered in one CompositeDisposable that is cleared in onCleared. Context
 * registration with NetworkChecker uses the key "getActivityList".
 */
package com.sensetime.community.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.sensetime.community.bean.ActivityListBean
import com.sensetime.community.repository.CommunityRepo
import com.sensetime.community.utils.NetworkChecker

import debuglog.DebugLog
import errorlog.ErrorLog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class PublishViewModel : ViewModel() {
    private val TAG = "PublishViewModel"

    private val communityRepo = CommunityRepo()

    private val disposables = CompositeDisposable()

    val activityLabelLiveData = MutableLiveData<ActivityListBean>()

    fun getActivityLabelList() {
        disposables.add(communityRepo.geActivityList().subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // An unsuccessful response is dropped without posting anything, so observers keep
                // their last value.
                if (!it.isSuccess) return@subscribe
                it.data?.also { data ->
                    data.activityList?.also { list ->
                        val timestamps = System.currentTimeMillis() / 1000
                        // keep only activities that are currently running
                        val predicate = list.filter {
                            // The current time is in seconds and both bounds are strict, so start
                            // 100 and end 200 keep the item at 150 but drop it at 100 or 200. A
                            // null start counts as 0 and passes, while a null end counts as 0 and
                            // always excludes the item.
                            DebugLog.debug(
                                StringBuilder("getActivityLabelList: ").append(it.startTime)
                                    .append(", end  =").append(it.endTime).append(", now "),
                                timestamps, TAG, null
                            )
                            (it.startTime ?: 0L) < timestamps && (it.endTime
                                ?: 0L) > timestamps
                        }
                        data.activityList = predicate
                    }
                    // Posted even when activityList was null, in which case the data goes out
                    // unfiltered.
                    activityLabelLiveData.postValue(data)
                }
            }, { error ->
                ErrorLog.error(
                    "发布异常: ", error?.message,
                    TAG, null
                )
                // On error nothing is posted; the failure is logged and passed to NetworkChecker
                // under the request key.
                NetworkChecker.checkNetError(error, "getActivityList")
            })
        )
    }


    override fun onCleared() {
        super.onCleared()
        // Clearing disposes any request still running when the ViewModel is destroyed.
        disposables.clear()
    }

    fun registerRequestContext(context: Context) {
        NetworkChecker.registerRequestContext("getActivityList", context)
    }

    fun unRegisterRequestContext() {
        NetworkChecker.unregisterRequestContext("getActivityList")
    }
}
