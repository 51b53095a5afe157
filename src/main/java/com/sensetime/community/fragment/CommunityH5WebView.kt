/*
 * Hosts a community H5 page in a WebView fragment and gives the page a DSBridge object of native
 * calls under the "SocialActivity" namespace. Page calls land in ActivityBarJsInterface, which
 * moves each one to the main thread. From there it answers with token and device info, toggles the
 * action bar, opens the login, publish, activity or work-detail screens, or forwards analytics
 * events. A like made before login is cached in workIdOnLogin and likeOnLogin, then pushed back to
 * the page through nativeToH5_handleLikeClick once login resumes. WorkLikeEvent posts from
 * EventBus reach the page the same way, and touch points are sent to the page so it can decide
 * whether a horizontal scroll applies.
 */
package com.sensetime.community.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import com.renvizo.base.R
import com.renvizo.base.widget.WebViewBlackBarFragment
import com.renvizo.common.utils.AppUtils
import com.renvizo.common.utils.AppVersionUtils
import com.renvizo.common.utils.ClickUtils
import com.renvizo.common.utils.ToastUtils
import com.renvizo.network.NetworkHolder
import com.renvizo.network.TokenRequest
import com.renvizo.network.bean.HttpResponse
import com.sensetime.community.ProductDetailActivity
import com.sensetime.community.event.WorkLikeEvent
import com.sensetime.community.repository.ProductRepo
import com.sensetime.community.utils.MainThreadUtil
import com.sensetime.login.KLoginUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.UUID
import logger.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject
import com.alibaba.android.arouter.launcher.ARouter
import wendu.dsbridge.CompletionHandler

class CommunityH5WebView : WebViewBlackBarFragment() {
    companion object {
        const val TAG = "CommunityH5WebView"
        /**
         * Used both as the namespace the bridge object is registered under and as the prefix of
         * every native-to-H5 handler name, so changing it changes both directions of the bridge.
         */
        const val NS: String = "SocialActivity"

        fun create(
            webUrl: String?, title: String?,
            hideBar: Boolean, hideBarWhenScroll: Boolean,
            hideBackView: Boolean
        ): Fragment {
            // The argument keys match the ones goH5Detail passes through ARouter, so a page opened
            // either way receives the same settings.
            val fragment = CommunityH5WebView()
            val args = Bundle()
            args.putString("web_url", webUrl)
            args.putString("web_title", title)
            args.putBoolean("web_hide_action_bar_when_scroll", hideBarWhenScroll)
            args.putBoolean("web_hide_action_bar", hideBar)
            args.putBoolean("web_hide_back_view", hideBackView)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The workId the page sent with its last login check; null means no like is waiting for login,
     * and handleLoginResume resets it to null.
     */
    private var workIdOnLogin: String? = null

    /**
     * The like flag cached together with workIdOnLogin and cleared with it.
     */
    private var likeOnLogin: Boolean? = null


    // 跳转 活动H5页面
    private fun goH5Detail(activityName: String, landingPageUrl: String) {
        // Opens another instance of the web page route with the action bar, its scroll hiding and
        // the back view all kept visible.
        ARouter.getInstance().build("/community/webView")
            .withString("web_title", activityName)
            .withString("web_url", landingPageUrl)
            .withBoolean("web_hide_action_bar_when_scroll", false)
            .withBoolean("web_hide_action_bar", false)
            .withBoolean("web_hide_back_view", false)
            .withTransition(
                R.anim.kapi_slide_right_in,
                R.anim.kapi_slide_left_out
            )
            .navigation(requireContext())
    }

    // 跳转 发布页面
    private fun goPublish(activityId: String?) {
        // A null activityId is sent as an empty string so the publish screen always receives the
        // extra.
        ARouter.getInstance().build("/preview/addMedia")
            .withTransition(
                R.anim.kapi_slide_down_up,
                R.anim.kapi_slide_up_down
            )
            .withInt("target_tab", 2)
            .withBoolean("enter_manage_mode", true)
            .withBoolean("hide_tab", true)
            .withString("activity_id", activityId ?: "")
            .navigation(requireActivity())
    }

    /**
     * Inner class so each bridge method can reach the fragment's members; JavascriptInterface
     * methods are invoked off the UI thread, which is why each one posts its work through
     * MainThreadUtil.
     */
    inner class ActivityBarJsInterface {
        // 获取用户信息
        @JavascriptInterface
        fun h5ToNative_getUserInfo(msg: Any?, handler: CompletionHandler<JSONObject?>) {
            Logger.d(TAG, "h5ToNative_getUserInfo called with msg: $msg", null)
            MainThreadUtil.runOnMainThread(Runnable {
                // Replying with an empty object instead of returning silently still resolves the
                // page's callback when the fragment is hidden.
                if (!this@CommunityH5WebView.isVisible) {
                    Logger.w(TAG, "Fragment is not valid, skip getUserInfo", null)
                    sendEmptyResponse(handler)
                    return@Runnable
                }

                try {
                    // 权限校验
                    if (msg is JSONObject) {
                        // Only a JSONObject carrying scene "401" takes the token refresh path, and
                        // its reply comes later and asynchronously; {"scene":"200"}, a missing
                        // scene or a non-JSON msg gets the current info at once.
                        val scene = msg.optString("scene")
                        if (scene == "401") {
                            Logger.d(TAG, "Scene is 401, requesting new token", null)
                            checkTokenByServer(handler)
                            return@Runnable
                        }
                    }

                    val userInfo = createUserInfoResponse()

                    handler.complete(userInfo)
                    Logger.d(TAG, "getUserInfo success", null)
                } catch (e: JSONException) {
                    Logger.e(TAG, "getUserInfo error", e)
                    sendEmptyResponse(handler)
                }
            })
        }

        /**
         * The token is read from TokenRequest each time this is built, platform is the fixed
         * string "1", and traceidstr is a fresh random UUID, so two calls never share a trace id.
         */
        private fun createUserInfoResponse(): JSONObject {
            val userInfo = JSONObject()
            userInfo.put("token", TokenRequest.getPhoneToken())
            userInfo.put(
                "deviceId", Settings.Secure.getString(
                    AppUtils.getApp().contentResolver,
                    Settings.Secure.ANDROID_ID
                )
            )
            userInfo.put("platform", "1")
            userInfo.put("appVersion", AppVersionUtils.getVersionName())
            userInfo.put("country", Logger.getCountry())
            userInfo.put("traceidstr", UUID.randomUUID().toString())
            return userInfo
        }

        /**
         * The empty object is the reply for every failure in the user-info path, so the page must
         * read {} as "no user info".
         */
        private fun sendEmptyResponse(handler: CompletionHandler<JSONObject?>) {
            handler.complete(JSONObject())
        }


        /**
         * The request is subscribed on the IO scheduler and observed on the main thread, so both
         * result callbacks may touch the handler and the UI directly.
         */
        private fun checkTokenByServer(handler: CompletionHandler<JSONObject?>) {
            try {
                val api = NetworkHolder.getInstance().create(
                    TokenRequest.HttpUserApi::class.java
                )

                api.userAuth()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { response ->
                        onTokenRefreshed(handler, response)
                    }, Consumer { error -> onTokenRequestError(handler, error) })
            } catch (e: Exception) {
                Logger.e(TAG, "Request new token exception", e)
                // A synchronous failure while creating the API or subscribing still completes the
                // handler, so the page is answered on this path too.
                MainThreadUtil.runOnMainThread(Runnable { sendEmptyResponse(handler) })
            }
        }

        private fun onTokenRefreshed(
            handler: CompletionHandler<JSONObject?>,
            response: HttpResponse<*>
        ) {
            // The reply is rebuilt with createUserInfoResponse, which reads the token from
            // TokenRequest again instead of from this response body.
            if (response.isSuccess) {
                Logger.d(TAG, "Request new token success", null)

                val userInfo = createUserInfoResponse()

                handler.complete(userInfo)
                Logger.d(TAG, "Request new token and getUserInfo success", null)
            } else {
                Logger.e(TAG, "Request new token failed: " + response.statusMessage, null)

                sendEmptyResponse(handler)
            }
        }

        private fun onTokenRequestError(
            handler: CompletionHandler<JSONObject?>,
            error: Throwable
        ) {
            Logger.e(TAG, "Request new token error", error)

            sendEmptyResponse(handler)
        }

        @JavascriptInterface
        fun h5ToNative_showTitle(msg: Any?, handler: CompletionHandler<JSONObject?>) {
            Logger.d(TAG, "h5ToNative_showTitle called: $msg", null)
            MainThreadUtil.runOnMainThread(Runnable {
                try {
                    this@CommunityH5WebView.showActionBar()
                } catch (e: JSONException) {
                    Logger.e(TAG, "h5ToNative_showTitle error", e)
                }
            })
        }

        @JavascriptInterface
        fun h5ToNative_hideTitle(msg: Any?, handler: CompletionHandler<JSONObject?>) {
            Logger.d(TAG, "h5ToNative_hideTitle called: $msg", null)
            MainThreadUtil.runOnMainThread(Runnable {
                try {
                    this@CommunityH5WebView.hideActionBar()
                } catch (e: JSONException) {
                    Logger.e(TAG, "h5ToNative_hideTitle error", e)
                }
            })
        }

        // 确认用户是否登录。 若未登录则拉起登录页
        @JavascriptInterface
        fun h5ToNative_isLoginHandle(msg: Any?, handler: CompletionHandler<JSONObject?>) {
            Logger.d(TAG, "h5ToNative_isLoginHandle called: $msg", null)
            MainThreadUtil.runOnMainThread(Runnable {
                try {
                    // Login state is sampled before the login screen is opened, so a logged-out
                    // user gets isLoggedIn false immediately and the like arrives later via
                    // nativeToH5_handleLikeClick.
                    var isLoggedIn = TokenRequest.isLoggedIn()

                    // 无论是否登录，都返回登录信息并登录页面
                    if (msg is JSONObject) {
                        // 缓存H5 传递的点赞状态
                        workIdOnLogin = msg.optString("workId")
                        likeOnLogin = msg.optBoolean("like")

                        Logger.d(
                            TAG, "h5ToNative_isLoginHandle: workId " + workIdOnLogin +
                                    ",  like " + likeOnLogin.toString(), null
                        )
                    }
                    // The cache is written even when already logged in; it then stays set until
                    // the next handleLoginResume clears it.
                    if (!isLoggedIn) {
                        this@CommunityH5WebView.startOneClickLogin()
                    }

                    // 构建返回响应
                    val item = JSONObject()
                    item.put("isLoggedIn", isLoggedIn)
                    handler.complete(item)
                } catch (e: JSONException) {
                    // Any JSON failure still answers the page, first with isLoggedIn false, then
                    // with an empty object if that also fails.
                    Logger.e(TAG, "isLoginHandle error", e)
                    try {
                        val errorItem = JSONObject()
                        errorItem.put("isLoggedIn", false)
                        handler.complete(errorItem)
                    } catch (ignored: JSONException) {
                        // 如果连错误响应都构建失败，返回空对象
                        handler.complete(JSONObject())
                    }
                }
            })
        }

        // 跳转 发布页面
        @JavascriptInterface
        fun h5ToNative_gotoPublish(msg: Any?, handler: CompletionHandler<JSONObject?>) {
            Logger.d(TAG, "h5ToNative_gotoPublish called: $msg", null)
            MainThreadUtil.runOnMainThread(Runnable {
                // Stays "" unless the page sends a JSONObject; a missing activityId key also
                // yields "" from optString.
                var activityId: String? = ""
                if (msg is JSONObject) {
                    activityId = msg.optString("activityId")
                    Logger.d(TAG, "h5ToNative_gotoPublish: activityId $activityId", null)
                }
                // When logged out it opens login and registers a resume action that checks login
                // again, so publishing only happens if login actually succeeded.
                if (!KLoginUtils.isLogin()) {
                    KLoginUtils.login(requireContext())
                    KLoginUtils.postResumeAction(requireActivity()) {
                        if (KLoginUtils.isLogin()) {
                            this@CommunityH5WebView.goPublish(activityId)
                        }
                    }
                } else {
                    this@CommunityH5WebView.goPublish(activityId)
                }
            })
        }

        // 跳转 H5页面
        @JavascriptInterface
        fun h5ToNative_openH5ActivityPage(msg: Any?, handler: CompletionHandler<JSONObject?>) {
            Logger.d(TAG, "h5ToNative_openH5ActivityPage called: $msg", null)
            MainThreadUtil.runOnMainThread(Runnable {
                try {
                    if (msg is JSONObject) {
                        // Missing H5Url or activityName keys become empty strings and are still
                        // passed to goH5Detail.
                        val landingPageUrl = msg.optString("H5Url")
                        val activityName = msg.optString("activityName")
                        Logger.e(
                            TAG,
                            "h5ToNative_openH5ActivityPage: landingPageUrl " + landingPageUrl + "， title:" + activityName,
                            null
                        )
                        this@CommunityH5WebView.goH5Detail(activityName, landingPageUrl)
                    }
                } catch (e: JSONException) {
                    Logger.e(TAG, "isLoginHandle error", e)
                    try {
                        val errorItem = JSONObject()
                        errorItem.put("isLoggedIn", false)
                        handler.complete(errorItem)
                    } catch (ignored: JSONException) {
                        // 如果连错误响应都构建失败，返回空对象
                        handler.complete(JSONObject())
                    }
                }
            })
        }

        // 跳转 工程详情页
        @JavascriptInterface
        fun h5ToNative_openSocialDetailPage(msg: Any?, handler: CompletionHandler<JSONObject?>) {
            Logger.d(TAG, "h5ToNative_openSocialDetailPage called: $msg", null)
            MainThreadUtil.runOnMainThread(Runnable {
                try {
                    // Taps that ClickUtils.isFastClick(300) flags are dropped, so a double tap
                    // opens the detail page once.
                    if (ClickUtils.isFastClick(300)) {
                        return@Runnable
                    }

                    if (msg is JSONObject) {
                        // The page's "postid" key carries the work id; the host context must be a
                        // ComponentActivity for the cast below to succeed.
                        val workId = msg.optString("postid")
                        Logger.d(TAG, "h5ToNative_openSocialDetailPage: workId $workId", null)

                        ProductDetailActivity.startActivity(
                            requireContext() as ComponentActivity,
                            workId,
                            ProductRepo(),
                            "home",
                            false
                        )
                    }
                } catch (e: JSONException) {
                    Logger.e(TAG, "isLoginHandle error", e)
                    try {
                        val errorItem = JSONObject()
                        errorItem.put("isLoggedIn", false)
                        handler.complete(errorItem)
                    } catch (ignored: JSONException) {
                        // 如果连错误响应都构建失败，返回空对象
                        handler.complete(JSONObject())
                    }
                }
            })
        }

        // H5埋数据统计
        @JavascriptInterface
        fun h5ToNative_sendEvent(msg: Any?, handler: CompletionHandler<JSONObject?>) {
            Logger.d(TAG, "h5ToNative_sendEvent called: $msg", null)
            MainThreadUtil.runOnMainThread(Runnable {
                try {
                    if (msg is JSONObject) {
                        val eventName = msg.optString("eventName")
                        val payload = msg.optJSONObject("payload")

                        // With an empty eventName nothing is reported, yet the page still receives
                        // success true.
                        if (!TextUtils.isEmpty(eventName)) {
                            // 使用Map构建上报参数，过滤空值
                            val returnParam = HashMap<String, Any?>()

                            if (payload != null) {
                                val keys = payload.keys()
                                while (keys.hasNext()) {
                                    val key = keys.next()
                                    val value = payload.opt(key)
                                    // 只添加非空值
                                    if (value != null && !TextUtils.isEmpty(value.toString())) {
                                        returnParam[key] = value
                                    }
                                }
                            }

                            Logger.reportEvent(eventName, returnParam)
                            Logger.d(
                                TAG,
                                "Event reported: $eventName with payload: $payload",
                                null
                            )
                        }
                    }

                    // 返回成功响应
                    val successItem = JSONObject()
                    successItem.put("success", true)
                    handler.complete(successItem)
                } catch (e: Exception) {
                    Logger.e(TAG, "sendEvent error", e)
                    try {
                        val errorItem = JSONObject()
                        errorItem.put("success", false)
                        errorItem.put("error", e.message)
                        handler.complete(errorItem)
                    } catch (ignored: JSONException) {
                        // 如果连错误响应都构建失败，返回空对象
                        handler.complete(JSONObject())
                    }
                }
            })
        }
    }

    @SuppressLint("JavascriptInterface")
    override fun initView(view: View, inflater: LayoutInflater) {
        // The bridge object and touch hook are attached only after the base class has run its own
        // initView.
        super.initView(view, inflater)
        mWebView.addJavascriptObject(ActivityBarJsInterface(), NS)
        mWebView.setOnTouchEvent { x, y -> onTouchScroll(this@CommunityH5WebView, x, y) }

        // Registered here and unregistered in onDestroyView, so events are received only while the
        // view, and thus mWebView, exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread because it calls into the WebView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: WorkLikeEvent) {
        // When this fragment is the sender, the event is skipped so a like is not echoed back to
        // the page it came from; a cleared reference yields null and the event is handled.
        event.fromWho?.let { weakReference ->
            val sender = weakReference.get()
            if (this == sender) {
                return
            }
        }
        handleLikeClick(like = event.like, workId = event.workId)
    }

    // 处理点赞事件
    private fun handleLikeClick(workId: String?, like: Boolean?) {
        Logger.d(TAG, "handleLikeClick: workId $workId, isLike: $like", null)

        // workId null or "" or like null ends here, which is how an unset login cache is ignored.
        if (workId == null || workId.isEmpty() || like == null) {
            return
        }

        try {
            val data = JSONObject()
            // The page receives the like flag as the strings "1" or "0", not as a boolean.
            val likeStatus = if (like == true) "1" else "0"
            data.put("like", likeStatus)
            data.put("workId", workId)

            // The page's reply is only logged and does not change any native state.
            mWebView.callHandler(
                "$NS.nativeToH5_handleLikeClick",
                arrayOf(data)
            ) { retValue: JSONObject? -> logLikeClick(retValue) }
        } catch (e: JSONException) {
            Logger.e(TAG, "Failed to send nativeToH5_handleLikeClick event to H5", e)
            // 如果无法向H5发送事件，则使用URL参数作为备用方案
            reloadPageAfterLogin(workId, like)
        }
    }

    /**
     * 登录成功后刷新页面，添加workId、like参数
     */
    private fun reloadPageAfterLogin(workId: String?, like: Boolean?) {
        // 检查mUrl是否有效
        if (!TextUtils.isEmpty(mUrl)) {
            androidx.paging.AppHelpers.logInfo("reloadPageAfterLogin: ", mUrl, TAG, null)

            // Example: mUrl "page?workId=1&x=2" with workId "7" becomes "page?workId=7&x=2";
            // "page" becomes "page?workId=7", and like true then appends "&like=true".
            var newUrl = mUrl
            if (!TextUtils.isEmpty(workId)) {
                // 检查URL中是否包含workId参数
                var workIdIndex = mUrl.indexOf("workId", 0)
                if (workIdIndex >= 0) {
                    // Everything from the matched name up to the next '&' is replaced; with no '&'
                    // after it, the rest of the URL is dropped.
                    val workIdEnd = mUrl.indexOf('&', workIdIndex)
                    newUrl = mUrl.subSequence(0, workIdIndex).toString() + "workId=" + workId +
                            (if (workIdEnd >= 0) mUrl.substring(workIdEnd) else "")
                } else {
                    newUrl = if (mUrl.contains("?")) "$mUrl&workId=$workId" else "$mUrl?workId=$workId"
                }

                // Here like is written as "true" or "false", unlike the "1"/"0" sent through the
                // bridge, and only when workId is non-empty.
                if (like != null) {
                    newUrl = "$newUrl&like=$like"
                }
            }

            Logger.d(TAG, "Reloading page after login: $newUrl", null)
            mWebView.loadUrl(newUrl)
        }
    }

    // 拉起登录页，登录返回后继续处理缓存的点赞
    private fun startOneClickLogin() {
        // No login is started for a hidden fragment, and a detached fragment with no activity
        // returns quietly.
        if (!isVisible) {
            return
        }
        try {
            val activity = activity ?: return
            KLoginUtils.login(activity)
            // After the activity resumes, handleLoginResume decides whether the cached like is
            // sent.
            KLoginUtils.postResumeAction(requireActivity()) {
                handleLoginResume(this@CommunityH5WebView)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "Failed to start one-click login", e)
            if (isVisible) {
                // Shown only if the fragment is still visible when the failure occurs.
                ToastUtils.show("启动登录失败", Toast.LENGTH_SHORT)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Reports only when the page has a non-empty title.
        if (!TextUtils.isEmpty(mTitle)) {
            androidx.paging.AppHelpers.reportEvent("event", mTitle, "eventPage_endTime")
        }
    }

    private fun logLikeClick(data: JSONObject?) {
        Logger.d(TAG, "nativeToH5_handleLikeClick: $data", null)
    }

    /**
     * Clears the cache whether or not login succeeded, so a cancelled login discards the pending
     * like and a later resume cannot replay it.
     */
    private fun handleLoginResume(fragment: CommunityH5WebView) {
        if (KLoginUtils.isLogin()) {
            fragment.handleLikeClick(fragment.workIdOnLogin, fragment.likeOnLogin)
        }
        fragment.workIdOnLogin = null
        fragment.likeOnLogin = null
    }

    private fun onTouchScroll(fragment: CommunityH5WebView, x: Int, y: Int): Boolean {
        // Convert physical pixel to dp
        val density = AppUtils.getApp().resources.displayMetrics.density
        // Converts pixels to dp and rounds to nearest: y 300 at density 2.75 gives 109.09 + 0.5,
        // truncated to 109.
        val worldY = (y / density + 0.5f).toInt()

        // Call H5 to check if the point is in horizontal scroll area
        val params = JSONObject()
        // Only the vertical position is sent; x is always 0.
        params.put("x", 0)
        params.put("y", worldY)

        val handlerName = NS + ".nativeToh5_isHorizontalScrollRect"
        fragment.mWebView.callHandler(
            handlerName,
            arrayOf<Any>(params)
        ) { retValue: Boolean? ->
            val isHorizontal =
                retValue ?: false
            // Runs when the page answers, after onTouchScroll has returned; a null answer counts
            // as not horizontal.
            fragment.mWebView.setHorizontal(isHorizontal)
        }

        // The result is the fragment's retainInstance flag and does not depend on the page's
        // answer.
        return fragment.retainInstance
    }
}
