/*
 * Gates actions on login: checkLogin returns true only when a token exists and RateLimiter reports
 * no limit. Otherwise it may open a one-tap login and return false, and a later success arrives
 * through mLoginStateLiveData.
 */
package com.sensetime.community.ui.common.viewmodel

import android.content.Context
import android.view.View
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvizo.network.TokenRequest
import com.sensetime.login.R
import p6.LoginCallback
import p6.LoginHelper
import q4.RateLimiter
import q4.ToastUtils

class AuthorModel : ViewModel() {

    /**
     * Written only with postValue, so it can be set from any thread.
     */
    val mLoginStateLiveData = MutableLiveData<Boolean>()

    fun initData(activity: ComponentActivity){}

    fun releaseData(activity: ComponentActivity) {}

    fun checkLogin(
        activity: ComponentActivity,
        loginCode: Int
    ): Boolean {
        // When a limit is reported, the call returns false without opening any login.
        if (RateLimiter.isLimited(Int.MAX_VALUE)) {
            return false
        }
        // No valid token: start the one-tap login, a success is reported through mLoginStateLiveData
        if (!TokenRequest.isLoggedIn()) {
            LoginHelper.showOnceLogin(activity, object : LoginCallback {
                override fun OnOtherLoginClicked(context: Context, view: View) {
                }

                override fun onOnceLoginSuccess() {
                    mLoginStateLiveData.postValue(true)
                }

                override fun onOnceLoginFailed() {
                    // A failed login only shows a toast and leaves the LiveData unchanged.
                    ToastUtils.show(activity.getString(R.string.preview_tips_login_failed), Toast.LENGTH_SHORT)
                }

                fun onOpenOnceLoginFailed() {
                }
            })
            return false
        }
        return true
    }

    fun updateLoginLiveData(state:Boolean){
        // Several posts made before the main thread dispatches may deliver only the last value.
        mLoginStateLiveData.postValue(state)
    }

}
