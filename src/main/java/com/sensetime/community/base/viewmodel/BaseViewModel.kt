/*
 * Holds load-state events and forwards them to a lifecycle owner's BaseUI. The apply methods post
 * LoadStateInfo values to one LiveData. observeStateAction must be called with a
 * BaseUILifecycleOwner to turn each status into a loading dialog, a custom loading hook, a
 * dismissal or a toast. removeObserveStateAction detaches that owner. RxJava subscriptions passed
 * to addSubscriber are cleared when the ViewModel is cleared.
 */
package com.sensetime.community.base.viewmodel

import logging.Logger2
import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.sensetime.community.base.BaseUILifecycleOwner
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * ui 基 view 模型
 *
 * @property mLoadStateLiveData 加载状态
 * @property disposables 在 onCleared 时清除的订阅
 * @property mFirstLoading true 时 applyLoadingCustomOnlyOnce 才会显示加载中
 */
open class BaseViewModel : ViewModel(), DialogInterface.OnDismissListener {
    /**
     * Values are posted with postValue, so they may come from any thread. Several posts before the
     * main thread runs deliver only the last one.
     */
    private val mLoadStateLiveData = MutableLiveData<LoadStateInfo>()
    private val disposables = CompositeDisposable()
    fun addSubscriber(subscriber: Disposable) {
        disposables.add(subscriber)
    }

    private var mFirstLoading = true
    /**
     * Only the first call shows custom loading. Later calls do nothing until the ViewModel is
     * recreated.
     */
    fun applyLoadingCustomOnlyOnce() {
        if (mFirstLoading) {
            applyLoadingCustom()
            mFirstLoading = false
        }
    }

    fun applyLoading(loadingMessage: String? = null) {
        mLoadStateLiveData.postValue(LoadStateInfo(LoadStatus.LOADING, loadingMessage))
    }

    fun applyLoadingNotCancel(loadingMessage: String? = null) {
        mLoadStateLiveData.postValue(LoadStateInfo(LoadStatus.LOADING_NOT_CANCEL, loadingMessage))
    }

    fun applyLoadingUpdate(loadingMessage: String? = null) {
        mLoadStateLiveData.postValue(LoadStateInfo(LoadStatus.LOADING_UPDATE, loadingMessage))
    }

    fun applyLoadingCustom() {
        mLoadStateLiveData.postValue(LoadStateInfo(LoadStatus.LOADING_CUSTOM))
    }

    fun applyError(errorMessage: String? = null) {
        mLoadStateLiveData.postValue(LoadStateInfo(LoadStatus.ERROR, errorMessage))
    }

    fun applyError(@StringRes errorMessage: Int) {
        mLoadStateLiveData.postValue(
            LoadStateInfo(
                LoadStatus.ERROR, resMessage = errorMessage
            )
        )
    }

    fun applySuccess(successMessage: String? = null) {
        mLoadStateLiveData.postValue(LoadStateInfo(LoadStatus.SUCCESS, successMessage))
    }

    /**
     * Observation follows the owner's lifecycle, so events arrive only while it is at least
     * started. A new observer receives the latest value again.
     */
    open fun observeStateAction(baseUILifecycleOwner: BaseUILifecycleOwner) {
        val baseUI = baseUILifecycleOwner.baseUI
        val lifecycleOwner = baseUILifecycleOwner.owner
        mLoadStateLiveData.observe(lifecycleOwner) {
            Logger2.log(TAG, "observeStateAction: ${it.status}", null)
            when (it.status) {
                LoadStatus.LOADING -> {
                    // This ViewModel is passed as the dismiss listener, and its onDismiss does
                    // nothing unless overridden.
                    baseUI.showLoading(it.message, true, this)

                }
                LoadStatus.LOADING_NOT_CANCEL -> {
                    baseUI.showLoading(it.message, false, this)

                }
                LoadStatus.LOADING_UPDATE -> {
                    baseUI.updateLoading(it.message, true)

                }

                LoadStatus.LOADING_CUSTOM -> {
                    baseUILifecycleOwner.showCustomLoading()
                }

                // Success and error both end custom and dialog loading, with the success flag
                // passed through.
                LoadStatus.SUCCESS -> {
                    baseUILifecycleOwner.dismissCustomLoading(true)
                    baseUI.dismissLoading(true)
                    baseUI.showToast(it.message)
                }
                LoadStatus.ERROR -> {
                    baseUILifecycleOwner.dismissCustomLoading(false)
                    baseUI.dismissLoading(false)
                    // A text message takes precedence. A resource id is used only when it differs
                    // from the -1 default.
                    if (it.message != null) {
                        baseUI.showToast(it.message)
                    }else if(it.resMessage != -1){
                        baseUI.showToast(it.resMessage)
                    }
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
    }

    open fun registerRequestContext(context: Context) {
    }
    open fun unRegisterRequestContext() {
    }

    override fun onCleared() {
        super.onCleared()
        // clear disposes every added subscription, and the container can still accept new ones.
        disposables.clear()
    }

    fun removeObserveStateAction(baseUILifecycleOwner: BaseUILifecycleOwner) {
        mLoadStateLiveData.removeObservers(baseUILifecycleOwner.owner)
    }

    companion object {
        const val TAG = "BaseViewModel"
    }
}
