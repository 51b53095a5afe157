/*
 * Drives a work detail screen: fetching the work, liking it, changing the relation to its author
 * and deleting it, each through ProductRepo. Every call runs on the IO scheduler, delivers on the
 * main thread, and reports by posting to its own LiveData field rather than through callbacks. All
 * subscriptions go into one CompositeDisposable that is cleared in onCleared, so responses
 * arriving later no longer reach the LiveData fields. registerRequestContext and
 * unRegisterRequestContext share requestList, whose names match the tags passed to
 * NetworkChecker.checkNetError.
 */
package com.sensetime.community.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.sensetime.community.bean.WorkDetail
import com.sensetime.community.repository.ProductRepo
import com.sensetime.community.utils.NetworkChecker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlin.Pair
import logreport.DebugLog

class ProductDetailViewModel : ViewModel() {
    private val TAG: String = "ProductDetailViewModel"
    private val mProduct: ProductRepo = ProductRepo()
    val mWorkDetailLiveData = MutableLiveData<WorkDetail>()
    /**
     * Holds the requested like state with the response status code, or -1 when the request
     * errored, so observers can tell a failed call from a reply.
     */
    val mLikeLiveData = MutableLiveData<Pair<Boolean, Int>>()
    /**
     * Same pair shape as likes, but posted only when a response arrives; an error posts nothing.
     */
    val mRelationLiveData = MutableLiveData<Pair<Boolean, Int>>()
    /**
     * Receives the status code returned by deleteWork; errors post nothing.
     */
    val mWorkStateLiveData = MutableLiveData<Int>()
    private var requestList: List<String>? = null

    private val disposables = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        // clear disposes every pending request while leaving the container usable.
        disposables.clear()
    }

    fun postLike(workID: String, enable: Boolean) {
        val disposable = mProduct.postLike(workID, enable)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mLikeLiveData.postValue(Pair(enable, it.statusCode))
            }, {
                DebugLog.log("error", it?.message, TAG, null)
                NetworkChecker.checkNetError(it, "postLike")
                // For example, a like with enable true whose request fails posts (true, -1).
                mLikeLiveData.postValue(Pair(enable, -1))
            })
        disposables.add(disposable)
    }

    fun postRelation(toUserID: String, enable: Boolean) {
        val disposable = mProduct.postRelation(toUserID, enable)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mRelationLiveData.postValue(Pair(enable, it.statusCode))
            }, {
                NetworkChecker.checkNetError(it, "postRelation")
                DebugLog.log("error", it?.message, TAG, null)
            })
        disposables.add(disposable)
    }

    fun deleteWork(workId: String) {
        val disposable = mProduct.deleteWork(workId)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mWorkStateLiveData.postValue(it.statusCode)
            }, {
                NetworkChecker.checkNetError(it, "deleteWork")
                DebugLog.log("error", it?.message, TAG, null)
            })
        disposables.add(disposable)
    }

    fun registerRequestContext(context: Context) {
        requestList = listOf("requestWorkDetail", "postLike", "postRelation", "deleteWork")
        // Assigned just before the non-null assertion, so the assertion holds.
        NetworkChecker.registerRequestContext(requestList!!, context)
    }

    fun unRegisterRequestContext() {
        requestList?.let { NetworkChecker.unregisterRequestContext(it) }
    }

    fun requestWorkDetail(lifecycleOwner: LifecycleOwner, workId: String, from: String) {
        val disposable = mProduct.fetchWorkDetail(workId, from)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A response flagged unsuccessful posts nothing, so observers keep the previous
                // detail.
                if (!it.isSuccess) {
                    return@subscribe
                }
                mWorkDetailLiveData.postValue(it.data)
            }, {
                NetworkChecker.checkNetError(it, "requestWorkDetail")
                DebugLog.log("error", it?.message, TAG, null)
            })
        disposables.add(disposable)
    }
}
