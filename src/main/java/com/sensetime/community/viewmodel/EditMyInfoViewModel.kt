/*
 * Updates the user's avatar URL, description and nickname through MineRepo and reports the outcome
 * as an UpdateUserInfoResult in mUserInfoResultLiveData. The request runs on the IO scheduler and
 * results arrive on the main thread, which is why the handlers set value directly. The
 * subscription sits in a CompositeDisposable that onCleared clears, so a pending update delivers
 * nothing after the view model is cleared. A status of 200 also caches the new nickname and avatar
 * in TokenRequest.prefs. An error yields code -1.
 */
package com.sensetime.community.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvizo.network.TokenRequest
import com.renvizo.network.bean.HttpResponse
import com.sensetime.community.bean.UpdateUserInfoResult
import com.sensetime.community.repository.MineRepo
import com.sensetime.community.utils.NetworkChecker
import debug.DebugLog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class EditMyInfoViewModel() : ViewModel() {

    private val TAG = "EditMyInfoViewModel"

    private val mineRepo = MineRepo()
    private val disposables = CompositeDisposable()
    val mUserInfoResultLiveData = MutableLiveData<UpdateUserInfoResult>()

    override fun onCleared() {
        super.onCleared()
        // Clearing disposes every pending update, so neither handler runs afterwards.
        disposables.clear()
    }

    fun updateUserInfo(avatarUrl: String, desc: String, nickName: String) {
        disposables.add(
            mineRepo.updateUserInfo(avatarUrl, desc, nickName)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        onUpdateUserInfoSuccess(
                            nickName,
                            avatarUrl,
                            this,
                            it
                        )
                    },
                    { onUpdateUserInfoError(this, it) }
                )
        )
    }

    private fun onUpdateUserInfoError(
        viewModel: EditMyInfoViewModel,
        err: Throwable?
    ) {
        // Code -1 with an empty message marks a stream error, apart from any status code the
        // server returns.
        viewModel.mUserInfoResultLiveData.value = UpdateUserInfoResult(-1, "")
        DebugLog.log("error", err?.message, viewModel.TAG, null)
        NetworkChecker.checkNetError(err, "updateUserInfo")
    }
}

private fun onUpdateUserInfoSuccess(
    nickName: String,
    avatarUrl: String,
    viewModel: EditMyInfoViewModel,
    response: HttpResponse<*>
) {
    // Only exactly 200 updates the cache, and the description is never stored. The result is still
    // published for any other code, carrying the server's code and message.
    if (response.statusCode == 200) {
        val prefs = TokenRequest.prefs
        prefs.put("user_nick_name", nickName)
        prefs.apply()
        prefs.put("user_avatar", avatarUrl)
        prefs.apply()
    }
    viewModel.mUserInfoResultLiveData.value =
        UpdateUserInfoResult(response.statusCode, response.statusMessage)
}
