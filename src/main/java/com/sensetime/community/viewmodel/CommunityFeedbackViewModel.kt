/*
 * Sends user feedback through a CommunityService created on first use. The request runs on the IO
 * scheduler and its result is delivered on the main thread, and the subscription is handed to
 * addSubscriber. A reply that arrives is turned into a Boolean from isSuccess() and passed to
 * onSuccess. A stream error is logged, its message (or "" when null) goes to onFailed, and the
 * error is then passed to NetworkChecker.
 */
package com.sensetime.community.viewmodel

import android.annotation.SuppressLint
import com.renvizo.network.bean.HttpResponse
import com.renvizo.network.ServiceFactory
import com.sensetime.community.base.viewmodel.BaseViewModel
import com.sensetime.community.bean.FeedbackParams
import com.sensetime.community.service.CommunityService
import com.sensetime.community.utils.NetworkChecker
import debug.DebugLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@SuppressLint("CheckResult")
class CommunityFeedbackViewModel : BaseViewModel() {

    companion object {
        private const val TAG = "CommunityFeedbackViewModel"
    }

    /**
     * Built from ServiceFactory on first access, so constructing the view model makes no service
     * until postFeedback runs.
     */
    private val service: CommunityService by lazy { createCommunityService() }

    fun postFeedback(
        params: FeedbackParams,
        onSuccess: (Boolean) -> Unit,
        onFailed: (String) -> Unit
    ) {
        service.postFeedback(params)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> onPostFeedbackResponse(onSuccess, response) },
                { err -> onPostFeedbackError(onFailed, err) }
            ).also {
                // The disposable goes to BaseViewModel's subscriber tracking; this code keeps no
                // other reference to it.
                addSubscriber(it)
            }
    }

    private fun createCommunityService(): CommunityService {
        return ServiceFactory.instance.create(CommunityService::class.java)
    }

    private fun onPostFeedbackResponse(
        onSuccess: (Boolean) -> Unit,
        response: HttpResponse<*>
    ) {
        // Both branches call onSuccess, so a server-side failure reaches onSuccess(false);
        // onFailed is reached only through the error path of the stream.
        val success = response.isSuccess()
        if (success) {
            onSuccess(true)
        } else {
            onSuccess(false)
        }
    }

    private fun onPostFeedbackError(
        onFailed: (String) -> Unit,
        err: Throwable?
    ) {
        DebugLog.log("error", err?.message, CommunityFeedbackViewModel.TAG, null)
        // onFailed runs before NetworkChecker, so the caller gets the message even if the network
        // check does further work.
        onFailed(err?.message ?: "")
        NetworkChecker.checkNetError(err, "feedBack")
    }
}
