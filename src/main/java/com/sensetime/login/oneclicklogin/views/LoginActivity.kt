/*
 * Runs a one-click login screen. initData calls openLogin, which registers an ILoginCallback with
 * OnceLoginManager, starts the auth page and schedules a loading spinner. A token from a
 * successful one-click login goes to requestLogin, which exchanges it for access and refresh
 * tokens. getUserInfo then fetches the profile and stores it in prefs, and doSuccess closes the
 * activity with RESULT_OK. Choosing another login, or the one-click page failing to open, launches
 * LoginByPhoneActivity through activityLauncher, whose result also ends in doSuccess or doFailed.
 * Most failures end in doFailed, and onDestroy releases pending runnables, Rx subscriptions and
 * the manager's callback.
 */
package com.sensetime.login.oneclicklogin.views

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.Lifecycle
import com.alibaba.android.arouter.launcher.ARouter
import com.renvizo.base.activity.BaseFullActivity
import com.renvizo.common.global.GraySwitch
import com.renvizo.common.global.SPGlobal
import com.renvizo.common.utils.DataHolder
import com.renvizo.common.utils.LiveDataBus
import com.renvizo.common.utils.NetworkUtils
import com.renvizo.common.utils.ToastUtils
import com.renvizo.common.widget.CommonLoadingView
import com.renvizo.network.NetworkHolder
import com.renvizo.network.TokenRequest
import com.renvizo.network.bean.UserInfo
import com.sensetime.login.R
import com.sensetime.login.common.ILoginCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import o3.ListenerRegistry
import a4.AppLogger
import v3.DebugLog
import w6.OnceLoginManager
import service.UserLoginService

/**
 * Desc:
 */

class LoginActivity : BaseFullActivity() {

    /**
     * Holds the delayed show-loading task while it is still queued. It is null once the task has
     * run or been cancelled, so cancelAndHideLoading only removes a task that is still pending.
     */
    private var pendingShowLoading: Runnable? = null

    private lateinit var loadingView: CommonLoadingView
    /**
     * A single instance is kept so cancelPendingPhoneLoginLaunch can remove exactly the runnable
     * that loginByPhoneNumberCode posted.
     */
    private val launchPhoneLoginRunnable = Runnable { launchPhoneLoginSafely() }

    /**
     * This is registered as a field during construction because activity result launchers must be
     * registered before the activity reaches STARTED. It receives the result of
     * LoginByPhoneActivity.
     */
    private val activityLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it != null) {
            if (it.resultCode == RESULT_OK) {
                // A missing intent or extra counts as an existing user.
                val isNewUser = it.data?.getBooleanExtra("isNewUser", false) ?: false
                // The profile is read from DataHolder under "userInfo". If it is absent, only the
                // edit page is skipped, and the login still counts as a success.
                val userInfo = DataHolder.get("userInfo") as UserInfo?
                if (userInfo != null) {
                    goUserEditPageIfNeed(isNewUser, userInfo)
                }
                OnceLoginManager.getInstance().loginFailed = false
                doSuccess()
            } else {
                // Any result other than RESULT_OK, including the user backing out, is reported as
                // a back-out failure.
                OnceLoginManager.getInstance().loginFailed = true
                doFailed(true)
            }
        }
    }

    /**
     * Collects both network subscriptions so onDestroy can dispose of them.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    companion object {
        const val TAG = "LoginActivity"
        const val INTENT_KEY_AVATAR = "intent_key_avatar"
        const val INTENT_KEY_NICK = "intent_key_nick"
        const val INTENT_KEY_DESC = "intent_key_desc"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun disableTransitionAnim(): Boolean {
        return false
    }

    override fun initView() {
        // This must be assigned before initData runs openLogin, which posts to loadingView.
        loadingView = findViewById<CommonLoadingView>(R.id.loading_view)!!

        window.setBackgroundDrawableResource(android.R.color.transparent)
    }

    override fun initListener() {
    }

    override fun initData() {
        openLogin()
    }

    private fun cancelAndHideLoading() {
        // The queued show task is removed before stopLoading. Otherwise the spinner could start
        // after it has been hidden.
        pendingShowLoading?.let { loadingView.removeCallbacks(it) }
        pendingShowLoading = null
        loadingView.stopLoading()
    }

    private fun cancelPendingPhoneLoginLaunch() {
        // This guard lets onDestroy call the method even if initView never assigned loadingView.
        if (::loadingView.isInitialized) {
            loadingView.removeCallbacks(launchPhoneLoginRunnable)
        }
    }

    private fun doFailed(isBack: Boolean = false) {
        // Late callbacks after the activity is closing are ignored, so the result is set and
        // finish is called at most once per path.
        if (isFinishing || isDestroyed) {
            return
        }
        // This stops a queued phone-login launch from opening LoginByPhoneActivity after the flow
        // has already failed.
        cancelPendingPhoneLoginLaunch()
        cancelAndHideLoading()
        // isBack true means the user backed out: result is CANCELED and no toast. Otherwise the
        // failure is reported with RESULT_CANCELED plus a toast; the activity closes unless the
        // auth page still shows, where the user can try again.
        if (!isBack) {
            setResult(RESULT_CANCELED)
            ToastUtils.show(getString(R.string.preview_tips_login_failed))
            if (!OnceLoginManager.getInstance().isLoginPageShowing) {
                finish()
            }
        } else {
            try {
                // 异常情况兜底
                OnceLoginManager.getInstance().finishAuthActivity()
            } catch (e: Exception) {
                AppLogger.error(TAG, "finishAuthActivity error", e)
            }
            // Posting to the main looper defers the back press until the current callback has
            // returned. The state is checked again because the activity may have finished in
            // between.
            Handler(Looper.getMainLooper()).post(Runnable {
                if (!isFinishing && !isDestroyed) {
                    setResult(RESULT_CANCELED)
                    onBackPressed()
                }
            })
        }
    }

    private fun doSuccess() {
        if (isFinishing || isDestroyed) {
            return
        }
        // Pending work is cancelled first, so neither the spinner nor the phone login page can
        // appear after success.
        cancelPendingPhoneLoginLaunch()
        cancelAndHideLoading()
        try {
            ToastUtils.show(getString(com.renvizo.base.R.string.preview_tips_login_success))
            // Broadcasts the login on the "event_login_success" channel. postValue lets it be
            // delivered from any thread.
            LiveDataBus.InstanceHolder.instance.getChannel("event_login_success").postValue(true)
            setResult(RESULT_OK)
            finish()
        } catch (e: Exception) {
            AppLogger.error(TAG, "doSuccess error", e)
        }
    }

    private fun getUserInfo(isNewUser: Boolean) {
        val disposable = NetworkHolder.ServiceFactory.instance
            .create(UserLoginService::class.java)
            .requestUerInfo("")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The response is dropped if the activity is already closing.
                if (isFinishing || isDestroyed) {
                    return@subscribe
                }
                if (!it.isSuccess()) {
                    doFailed()
                } else {
                    val userInfo = it.data
                    if (userInfo != null) {
                        val userId = userInfo.userId
                        // Stores the user id, nickname and avatar under fixed keys. Each value is
                        // applied as it is written.
                        TokenRequest.prefs.putString("user_id", userId)
                        TokenRequest.prefs.apply()
                        TokenRequest.prefs.putString("user_nick_name", userInfo.nickName)
                        TokenRequest.prefs.apply()
                        TokenRequest.prefs.putString("user_avatar", userInfo.avatarUrl)
                        TokenRequest.prefs.apply()
                        SPGlobal.nameSPUtils.putBoolean("is_new_login_community", true)
                        // The edit page is opened before doSuccess finishes this activity.
                        goUserEditPageIfNeed(isNewUser, userInfo)
                        doSuccess()
                    } else {
                        doFailed()
                    }
                }
            }, {
                // A network error is treated like an unsuccessful response.
                doFailed()
                DebugLog.log("error", it?.message, TAG, null)
            })
        // The subscription is tracked so disposables.clear in onDestroy cancels it if it is still
        // in flight.
        disposables.add(disposable)
    }

    private fun goUserEditPageIfNeed(isNewUser: Boolean, userInfo: UserInfo) {
        // The edit page opens only when the community switch is on and the user is new. It
        // receives the current avatar, nickname and description as extras.
        if (GraySwitch.enableCommunity) {
            if (isNewUser) {
                ARouter.getInstance().build("/community/setUserInfo")
                    .withTransition(
                        com.renvizo.base.R.anim.kapi_slide_down_up,
                        com.renvizo.base.R.anim.kapi_slide_up_down
                    )
                    .withString(INTENT_KEY_AVATAR, userInfo.avatarUrl)
                    .withString(INTENT_KEY_NICK, userInfo.nickName)
                    .withString(INTENT_KEY_DESC, userInfo.description)
                    .navigation(this)
            }
        }
    }

    /**
     * 仅在页面有效且至少处于 STARTED 状态时启动手机号登录页，否则跳过。
     */
    private fun launchPhoneLoginSafely() {
        if (!isFinishing && !isDestroyed && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            val intent = Intent(this, LoginByPhoneActivity::class.java)
            val option = ActivityOptionsCompat.makeCustomAnimation(
                this,
                R.anim.kapi_slide_right_in_short,
                R.anim.kapi_slide_right_out_short
            )
            try {
                // Launching can throw IllegalStateException. It is logged, and the activity stays
                // open.
                activityLauncher.launch(intent, option)
            } catch (e: IllegalStateException) {
                AppLogger.error(TAG, "launchPhoneLoginSafely: launcher is not registered", e)
            }
        } else {
            AppLogger.warn(TAG, "launchPhoneLoginSafely: activity invalid, skip. state=${lifecycle.currentState}", null)
        }
    }

    private fun loginByPhoneNumberCode() {
        if (isFinishing || isDestroyed) {
            AppLogger.warn(TAG, "loginByPhoneNumberCode: activity invalid, skip", null)
            return
        }
        // Removing any queued launch first means repeated clicks leave at most one launch pending.
        cancelPendingPhoneLoginLaunch()
        // Posting defers the launch to the view's message queue, where launchPhoneLoginSafely
        // checks the lifecycle again.
        loadingView.post(launchPhoneLoginRunnable)
    }

    private fun openLogin() {
        // The callback is set before startOnceLogin, so events raised while starting are not
        // missed.
        OnceLoginManager.getInstance().setLoginCallback(object : ILoginCallback{

            override fun onOtherLoginClicked(context: Context?, view: View?) {
                loginByPhoneNumberCode()
            }

            override fun onOpenOnceLoginFailed() {
                loginByPhoneNumberCode()
            }

            override fun onOnceLoginFailed(isBack: Boolean) {
                doFailed(isBack)
            }

            override fun onOnceLoginSuccess(token: String) {
                requestLogin(token)
            }

            override fun onOnceLoginPageChanged(isShowed: Boolean) {
                // When the auth page is hidden, the spinner and any pending show task are dropped.
                if (!isShowed) {
                    cancelAndHideLoading()
                }
            }
        })
        OnceLoginManager.getInstance().startOnceLogin(this)

        // 拉起登录时延迟显示 loading
        val showLoading = Runnable { showLoadingView() }
        pendingShowLoading = showLoading
        // The spinner appears only if nothing cancels it within 200 ms. For example, if the auth
        // page reports hidden at 150 ms, the spinner never shows.
        loadingView.postDelayed(showLoading, 200)
    }

    private fun showLoadingView() {
        // The field is cleared first, so a later cancel does not try to remove a task that has
        // already run.
        pendingShowLoading = null
        loadingView.startLoading()
    }

    override fun onDestroy() {
        // 清理待执行的任务和加载动画
        cancelPendingPhoneLoginLaunch()
        cancelAndHideLoading()
        super.onDestroy()
        disposables.clear()
        try {
            OnceLoginManager.getInstance().releaseLoginPage()
            // Clearing the callback stops the manager from calling into this destroyed activity.
            OnceLoginManager.getInstance().setLoginCallback(null)
        } catch (e: Exception) {
            AppLogger.error(TAG, "onDestroy release error", e)
        }
    }

    fun requestLogin(token: String) {
        // Without a network connection, only a toast is shown. doFailed is not called, so the auth
        // page stays open.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.show(
                getString(com.renvizo.base.R.string.common_no_net),
                Toast.LENGTH_SHORT
            )
            return
        }

        // The flash token is sent with the country code fixed at "86".
        val r = OnceLoginManager.getInstance().requestFlashLogin(
            mapOf(
                "countryCode" to "86",
                "flashToken" to token,
            )
        )
        // A null request object is treated as a failure.
        if (r != null) {
            val disposable = r.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (isFinishing || isDestroyed) {
                        return@subscribe
                    }
                    // The auth page is dismissed before the result is examined, whether it
                    // succeeded or not.
                    OnceLoginManager.getInstance().dismissLoginPage()
                    if (!it.isSuccess()) {
                        doFailed()
                        return@subscribe
                    }
                    //记录token
                    val loginInfo = it.data
                    if (loginInfo == null) {
                        doFailed()
                        return@subscribe
                    }
                    val accessToken = loginInfo.mToken
                    // An empty token is treated as a failure.
                    if (TextUtils.isEmpty(accessToken)) {
                        doFailed()
                        return@subscribe
                    }
                    if (!TextUtils.isEmpty(accessToken)) {
                        if (loginInfo.isNewUser) {
                            // Listeners are told about a new user before the tokens are stored.
                            ListenerRegistry.InstanceHolder.instance.notifyNewUser()
                        }
                        if (!isFinishing && !isDestroyed) {
                            try {
                                OnceLoginManager.getInstance().finishAuthActivity()
                            } catch (e: Exception) {
                                AppLogger.error(TAG, "finishAuthActivity error", e)
                            }
                        }
                        // The auth page is released and the tokens are saved before getUserInfo is
                        // called, so the profile request is issued after they are stored.
                        OnceLoginManager.getInstance().releaseLoginPage()
                        TokenRequest.updateRefreshToken(loginInfo.refreshToken)
                        TokenRequest.updateAccessToken(accessToken)

                        getUserInfo(loginInfo.isNewUser)
                    }
                }, {
                    AppLogger.error(TAG, "error" + it?.message, null)
                    // The error is logged even if the activity is gone, but the UI is touched only
                    // while it is still alive.
                    if (isFinishing || isDestroyed) {
                        return@subscribe
                    }
                    OnceLoginManager.getInstance().dismissLoginPage()
                    doFailed()
                })
            disposables.add(disposable)
        } else {
            // doFailed runs without isBack, so the activity shows a toast and closes unless the
            // auth page is still showing.
            doFailed()
        }
    }
}
