/*
 * Hosts an H5 campaign page in a DWebView and registers a JavaScript bridge under the namespace
 * "NewYearActivity". Its handlers answer the page's requests for user info, analytics events,
 * vibration, clipboard copy, filter navigation and jumps to external scheme URLs, and reply
 * through the CompletionHandler the page passes in. Bridge methods run on the WebView's background
 * thread, so handlers that touch the activity or UI post their work to mainHandler. initView reads
 * the intent extras, configures and loads the page, and pushes the invite code to the page once it
 * has loaded. Lifecycle callbacks report stay time and total duration, and later resumes post a
 * delayed runnable for any task id recorded by a jump handler.
 */
package com.renvizo.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.AppVersionUtils;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.network.TokenRequest;
import com.renvizo.network.NetworkHolder;

import applogger.LogUtils;
import applogger.Logger2;
import platform.AppState;
import share.ShareHelper;
import router.RouterFacade;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

/**
 * 新年H5页面WebView Activity
 */
@Route(path = "/main/newYearH5WebView")
public class NewYearH5WebViewActivity extends BaseFullActivity {

   
    public static final int REQUEST_CODE_NONE = 0;

   
    public DWebView webView;
    public String webUrl;
    public String webTitle;
    /**
     * Value of the "key_from" intent extra; reported as "enter" in the page exposure event.
     */
    public String from; 
    /**
     * Value of the "invitation_code" extra; pushed to the page from onPageFinished when it is
     * non-empty.
     */
    public String inviteCode; 
    /**
     * Set in initView right after loadUrl; onDestroy measures the total page duration from it.
     */
    public long startTimeMillis;

    /**
     * Requests a fresh auth token on the io scheduler and observes the result on the main thread.
     * The success and error consumers both receive callback, so in this path the page's reply
     * comes from them and not from the caller. If creating or subscribing throws synchronously,
     * the error is logged and a UserAuthFailureRunnable carrying callback is posted to
     * mainHandler, so the failure is still handled on the main thread.
     */
    public static void requestNewToken(NewYearH5WebViewActivity activity, CompletionHandler<JSONObject> callback) {
        try {
            NetworkHolder.instance.create(TokenRequest.HttpUserApi.class).userAuth().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new UserAuthSuccessConsumer(activity, callback), new UserAuthErrorConsumer(callback));
        } catch (Exception e) {
            Logger2.logError("NewYearH5WebViewActivity", "Request new token exception", e);
            activity.mainHandler.post(new UserAuthFailureRunnable(callback));
        }
    }

    /**
     * Builds the object returned to the page: the current token, the android_id secure setting as
     * device id, platform fixed at "1", the app version name, the country, the login flag and a
     * traceidstr. traceidstr is a new random UUID on every call, so two calls never share one.
     */
    public static JSONObject buildUserInfo(NewYearH5WebViewActivity activity) throws JSONException {
        JSONObject userInfo = new JSONObject();
        userInfo.put("token", TokenRequest.getToken());
        userInfo.put("deviceId",
                Settings.Secure.getString(AppUtils.getContext().getContentResolver(), "android_id"));
        userInfo.put("platform", "1");
        userInfo.put("appVersion", AppVersionUtils.getVersionName());
        userInfo.put("country", Logger2.getCountry());
        userInfo.put("traceidstr", String.valueOf(UUID.randomUUID()));
        userInfo.put("isLoggedIn", TokenRequest.isLoggedIn());
        return userInfo;
    }

    public static void setJumpErrorTips(NewYearH5WebViewActivity activity, String mJumpErrorTips) {
        activity.mJumpErrorTips = mJumpErrorTips;
    }

    /**
     * JS Bridge
     */
    public final class JsBridge {
        
        /**
         * Answers the page's user-info request. All work is posted to the main thread. If the
         * activity is finishing or destroyed, the reply is an empty object. A JSON msg whose
         * "scene" is "401" switches to requestNewToken, which then owns the reply. Any other msg,
         * including a non-JSON one, gets buildUserInfo at once. A JSONException still answers with
         * an empty object, so the page is not left waiting.
         */
        @JavascriptInterface
        public void h5ToNative_getUserInfo(Object msg, final CompletionHandler<JSONObject> callback) {
            Logger2.logDebug("NewYearH5WebViewActivity", "h5ToNative_getUserInfo called with msg: " + msg, null);
            
            mainHandler.post(() -> {
                final Activity activity = getActivity();
                if (activity.isFinishing() || activity.isDestroyed()) {
                    Logger2.logWarn("NewYearH5WebViewActivity", "Fragment is not valid, skip getUserInfo", null);
                    callback.complete(new JSONObject());
                    return;
                }
                
                try {
                    boolean needRefreshToken = false;
                    if (msg instanceof JSONObject) {
                        JSONObject msgJson = (JSONObject) msg;
                        String scene = msgJson.optString("scene");
                        // optString converts non-string values, so both {"scene":"401"} and
                        // {"scene":401} give "401" and trigger a token refresh. A missing key
                        // gives "" and does not.
                        needRefreshToken = "401".equals(scene);
                    }
                    
                    // 获取 activity
                    final NewYearH5WebViewActivity webviewActivity = getActivity();
                    if (needRefreshToken) {
                        Logger2.logDebug("NewYearH5WebViewActivity", "Scene is 401, requesting new token", null);
                        requestNewToken(webviewActivity, callback);
                    } else {
                        JSONObject response = buildUserInfo(webviewActivity);
                        callback.complete(response);
                        Logger2.logDebug("NewYearH5WebViewActivity", "getUserInfo success: " + response.toString(), null);
                    }
                } catch (JSONException e) {
                    Logger2.logError("NewYearH5WebViewActivity", "getUserInfo error", e);
                    callback.complete(new JSONObject());
                }
            });
        }
        
        /**
         * Forwards an analytics event defined by the page. msg must be a JSONObject with a
         * non-empty "eventName". Otherwise the method returns without tracking anything.
         */
        @JavascriptInterface
        public void h5ToNative_sendEvent(Object msg, final CompletionHandler<JSONObject> callback) {
            Logger2.logDebug("NewYearH5WebViewActivity", "h5ToNative_sendEvent", null);
            
            if (!(msg instanceof JSONObject)) {
                return;
            }
            
            JSONObject msgJson = (JSONObject) msg;
            Logger2.logDebug("NewYearH5WebViewActivity", "h5ToNative_sendEvent", null);
            
            String eventName = msgJson.optString("eventName");
            if (TextUtils.isEmpty(eventName)) {
                return;
            }
            
            JSONObject payload = msgJson.optJSONObject("payload");
            Logger2.logDebug("NewYearH5WebViewActivity", "payload = " + payload + ", eventName = " + eventName, null);
            
            HashMap<String, Object> eventProperties = new HashMap<>();
            if (payload != null) {
                // Only the top-level payload keys are copied, and values keep whatever type opt
                // returns, so nested objects are not flattened. For example
                // {"eventName":"click","payload":{"btn":"draw","n":2}} tracks "click" with
                // {btn=draw, n=2}. A missing payload tracks the event with an empty map.
                java.util.Iterator<String> keys = payload.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    eventProperties.put(key, payload.opt(key));
                }
            }
            
            Logger2.trackEvent(eventName, eventProperties);
        }
        

        /**
         * Reports "eventPage_show" from the page's state. "remainingChance" is renamed to
         * "remaining_blindBox_draws", and the task and login keys keep their names. opt returns
         * null for absent keys, and HashMap accepts null, so missing fields become null properties
         * instead of being dropped. "enter" comes from the intent extra, not from msg.
         */
        @JavascriptInterface
        public void h5ToNative_homePageExposure(Object msg, final CompletionHandler<JSONObject> callback) {
            Logger2.logDebug("NewYearH5WebViewActivity", "h5ToNative_homePageExposure msg = " + msg, null);
            
            if (!(msg instanceof JSONObject)) {
                return;
            }
            
            JSONObject params = (JSONObject) msg;
            NewYearH5WebViewActivity activity = getActivity();
            Logger2.logDebug("NewYearH5WebViewActivity",
                    "h5ToNative_sendShow: 上报 EVENTPAGE_SHOW, enter(mFrom) = " + activity.from, null);
            HashMap<String, Object> eventProperties = new HashMap<>();
            eventProperties.put("eventName", "newyear");
            eventProperties.put("enter", activity.from);
            eventProperties.put("remaining_blindBox_draws", params.opt("remainingChance"));
            eventProperties.put("task_followRedbook", params.opt("task_followRedbook"));
            eventProperties.put("task_publishRedbook", params.opt("task_publishRedbook"));
            eventProperties.put("task_referralAccept", params.opt("task_referralAccept"));
            eventProperties.put("is_login", params.opt("is_login"));
            eventProperties.put("is_eventLogin", params.opt("is_eventLogin"));
            Logger2.trackEvent("eventPage_show", eventProperties);
        }
        

        /**
         * Vibrates the device and replies {"success":true}, or {"success":false,"error":...} when
         * there is no vibrator or an exception occurs. With no usable parameters it plays a single
         * 100 ms shot. msg is re-parsed from its toString, so a JSONObject and a JSON string are
         * read the same way.
         */
        @JavascriptInterface
        public void h5ToNative_triggerVibration(Object msg, final CompletionHandler<JSONObject> callback) {
            Logger2.logDebug("NewYearH5WebViewActivity", "h5ToNative_triggerVibration called with msg: " + msg, null);
            
            try {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator == null || !vibrator.hasVibrator()) {
                    Logger2.logWarn("NewYearH5WebViewActivity", "h5ToNative_triggerVibration: device does not support vibration", null);
                    if (callback != null) {
                        JSONObject response = new JSONObject();
                        response.put("success", false);
                        response.put("error", "Device does not support vibration");
                        callback.complete(response);
                    }
                    return;
                }
                
                long[] pattern = null;
                long duration = 100;
                
                if (msg != null) {
                    try {
                        JSONObject msgObj = new JSONObject(msg.toString());
                        
                        if (msgObj.has("pattern")) {
                            JSONArray patternArray = msgObj.getJSONArray("pattern");
                            if (patternArray.length() > 0) {
                                // A waveform alternates off and on durations and starts with an
                                // off delay, so a leading 0 is added to start at once. A page
                                // array [200,100,200] becomes [0,200,100,200]: vibrate 200 ms,
                                // pause 100 ms, vibrate 200 ms.
                                pattern = new long[patternArray.length() + 1];
                                pattern[0] = 0; 
                                for (int i = 0; i < patternArray.length(); i++) {
                                    pattern[i + 1] = patternArray.getLong(i);
                                }
                                Logger2.logDebug("NewYearH5WebViewActivity", "h5ToNative_triggerVibration: pattern mode, array length=" + pattern.length, null);
                            }
                        }
                        
                        // "duration" is read only when no pattern was built, so a non-empty
                        // pattern wins. With {"pattern":[],"duration":50} the empty array is
                        // ignored and a 50 ms shot plays.
                        if (pattern == null && msgObj.has("duration")) {
                            duration = msgObj.getLong("duration");
                        }
                    } catch (Exception e) {
                        // A parse failure is only logged, and the call goes on with whatever
                        // pattern or duration was set before the exception.
                        Logger2.logWarn("NewYearH5WebViewActivity", "h5ToNative_triggerVibration: parse params failed, use default", null);
                    }
                }
                
                if (pattern != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Repeat index -1 plays the waveform once. API 26 and above use
                        // VibrationEffect, and older versions use the long[] overload.
                        vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
                    } else {
                        vibrator.vibrate(pattern, -1);
                    }
                    Logger2.logDebug("NewYearH5WebViewActivity", "h5ToNative_triggerVibration: vibrated with pattern", null);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(duration);
                    }
                    Logger2.logDebug("NewYearH5WebViewActivity", "h5ToNative_triggerVibration: vibrated for " + duration + "ms", null);
                }
                
                if (callback != null) {
                    JSONObject response = new JSONObject();
                    response.put("success", true);
                    callback.complete(response);
                }
            } catch (Exception e) {
                // Any exception, such as a missing permission, is reported to the page with its
                // message. The inner catch keeps a failure while building the error reply from
                // escaping the bridge method.
                LogUtils.logError(e, new StringBuilder("h5ToNative_triggerVibration error: "), "NewYearH5WebViewActivity", null);
                if (callback != null) {
                    try {
                        JSONObject errorResponse = new JSONObject();
                        errorResponse.put("success", false);
                        errorResponse.put("error", e.getMessage());
                        callback.complete(errorResponse);
                    } catch (Exception ex) {
                    }
                }
            }
        }



        /**
         * Posts a NewYearPageRunnable built with this activity, the callback and 23 to the main
         * thread. The reply is left to that runnable.
         */
        @JavascriptInterface 
        public void h5ToNative_isLoginHandle(Object msg, final CompletionHandler<JSONObject> callback) {
            Logger2.logDebug("NewYearH5WebViewActivity", "h5ToNative_isLoginHandle called with msg: " + msg, null);
            mainHandler.post(new androidx.camera.camera2.interop.NewYearPageRunnable(getActivity(), callback, 23));
        }

        /**
         * Copies the "text" value of a JSON msg. A non-JSON msg or empty text is rejected on the
         * bridge thread with {"success":false,"message":...}. Otherwise a UiTaskRunnable is posted
         * to the main thread with this bridge, 5, the text and the callback, and the reply is left
         * to it.
         */
        @JavascriptInterface
        public void h5ToNative_copyToClipboard(Object msg, final CompletionHandler<JSONObject> callback) {
            Logger2.logDebug("NewYearH5WebViewActivity", "h5ToNative_copyToClipboard called with msg: " + msg, null);
            
            try {
                String redeemCode = "";
                
                if (msg instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) msg;
                    redeemCode = jsonObject.optString("text", "");
                }
                
                if (TextUtils.isEmpty(redeemCode)) {
                    Logger2.logError("NewYearH5WebViewActivity", "redeemCode 为空，无法复制", null);
                    JSONObject errorResultObj = new JSONObject();
                    errorResultObj.put("success", false);
                    errorResultObj.put("message", "redeemCode 为空");
                    callback.complete(errorResultObj);
                    return;
                }
                
                mainHandler.post(new androidx.camera.core.UiTaskRunnable(this, 5, redeemCode, callback));
            } catch (Exception e) {
                Logger2.logError("NewYearH5WebViewActivity", "h5ToNative_copyToClipboard error: " + e.getMessage(), null);
                callback.complete(new JSONObject());
            }
        }

        /**
         * When msg is JSON with a non-empty "redeemCodeList", routes to "/preview/AllFilters" and
         * passes the array serialized as the string extra "redeem_code_list_json", for example
         * ["A1","B2"]. It then replies success. A missing or empty list replies {"success":false}
         * with a message. Exceptions reply with an empty object.
         */
        @JavascriptInterface
        public void h5ToNative_openAllFilters(Object msg, final CompletionHandler<JSONObject> callback) {
            Logger2.logDebug("NewYearH5WebViewActivity", "h5ToNative_openAllFilters called with msg: " + msg, null);
            
            try {
                if (msg instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) msg;
                    JSONArray redeemCodeList = jsonObject.optJSONArray("redeemCodeList");
                    
                    if (redeemCodeList != null && redeemCodeList.length() > 0) {
                        String redeemCodeListJson = redeemCodeList.toString();
                        RouterFacade.getInstance().build("/preview/AllFilters")
                            .withString("redeem_code_list_json", redeemCodeListJson)
                            .navigation(NewYearH5WebViewActivity.this);
                        
                        JSONObject resultObj = new JSONObject();
                        resultObj.put("success", true);
                        callback.complete(resultObj);
                    } else {
                        JSONObject errorResultObj = new JSONObject();
                        errorResultObj.put("success", false);
                        errorResultObj.put("message", "redeemCodeList 为空");
                        callback.complete(errorResultObj);
                    }
                }
            } catch (Exception e) {
                Logger2.logError("NewYearH5WebViewActivity", "h5ToNative_openAllFilters error: " + e.getMessage(), null);
                callback.complete(new JSONObject());
            }
        }

     
        /**
         * Builds a runnable that replies success to the page, records pendingTaskId "1" and tracks
         * "eventpage_followredbook_success". It hands that runnable and the scheme URL to an
         * XhsLinkTask posted on the main thread, so when and whether the runnable runs is decided
         * by XhsLinkTask.
         */
        @JavascriptInterface
        public void h5ToNative_followXiaohongshu(Object msg, final CompletionHandler<JSONObject> callback) {
            Logger2.logDebug("NewYearH5WebViewActivity", "h5ToNative_followXiaohongshu", null);
            
            Runnable jumpTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("success", true);
                        callback.complete(result);
                    } catch (JSONException e) {
                        Logger2.logError("NewYearH5WebViewActivity", "JSONException: " + e.getMessage(), null);
                    }
                    
                    // "1" is the id that a later onResume passes to the delayed
                    // NewYearPageRunnable.
                    pendingTaskId = "1";
                    Logger2.logDebug("NewYearH5WebViewActivity", "h5ToNative_followXiaohongshu: 记录待处理任务 taskId=1", null);
                    
                    Logger2.trackSimpleEvent("eventpage_followredbook_success");
                }
            };
            
            String schemeUrl = "xhsdiscover://user/000000000000000000000000";
            mainHandler.post(new XhsLinkTask(this, schemeUrl, jumpTask));
        }

        /**
         * Same flow as the follow handler, but with the post_note scheme URL. Its runnable records
         * pendingTaskId "2" and tracks no event.
         */
        @JavascriptInterface
        public void h5ToNative_shareToXiaohongshu(Object msg, final CompletionHandler<JSONObject> callback) {
            Logger2.logDebug("NewYearH5WebViewActivity", "h5ToNative_shareToXiaohongshu", null);
            
            Runnable jumpTask = new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("success", true);
                        callback.complete(result);
                    } catch (JSONException e) {
                        Logger2.logError("NewYearH5WebViewActivity", "JSONException: " + e.getMessage(), null);
                    }
                    
                    pendingTaskId = "2";
                    Logger2.logDebug("NewYearH5WebViewActivity", "h5ToNative_shareToXiaohongshu: 记录待处理任务 taskId=2", null);

                }
            };
            
            String schemeUrl = "xhsdiscover://post_note?ignore_draft=true";
            mainHandler.post(new XhsLinkTask(this, schemeUrl, jumpTask));
        }

        /**
         * Returns the enclosing activity with its concrete type, so the handlers and their lambdas
         * can read fields such as from and pass it to the static helpers.
         */
        final NewYearH5WebViewActivity getActivity() {
            return NewYearH5WebViewActivity.this;
        }
    }

    /**
     * 主线程 Handler
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

   
    /**
     * Id of a task recorded by a jump handler's runnable, or null when none is recorded. onResume
     * reads it only on resumes after the first.
     */
    public String pendingTaskId = null;
    
   
    /**
     * Wall-clock time of the latest onResume. It stays 0 until the first resume, and onPause
     * leaves out staytime while it is 0.
     */
    public long lastResumeTimeMillis = 0;
    
   
    /**
     * True until the first onResume completes, so the initial resume after creation does not look
     * for pending tasks.
     */
    public boolean isFirstResume = true;

    @Override
    public final int getLayoutId() {
        return R.layout.main_activity_new_year_web_h5;
    }

    /**
     * The intent extras are read before the WebViewClient is set, because onPageFinished reads
     * inviteCode. The bridge is registered before loadUrl, so page scripts can call it as soon as
     * they run.
     */
    @Override
    public final void initView() {
        SPGlobal.getNameSPUtils();
        webUrl = getIntent().getStringExtra("web_url");
        webTitle = getIntent().getStringExtra("web_title");
        from = getIntent().getStringExtra("key_from");
        inviteCode = getIntent().getStringExtra("invitation_code");
        cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder("title = ").append(webTitle).append(", url = ").append(webUrl)
                .append(", mFrom(KEY_FROM) = "), from, "NewYearH5WebViewActivity");
        webView = findViewById(R.id.webview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed for the page and the bridge. DOM storage enables the page's
        // localStorage and sessionStorage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        // The page calls handlers as "NewYearActivity.<method>". onDestroy removes the same
        // namespace, and callHandler uses the same prefix for calls into the page.
        webView.addJavascriptObject(new JsBridge(), "NewYearActivity");
        Logger2.logInfo("NewYearH5WebViewActivity", "JSBridge 已注册，namespace: NewYearActivity");

        webView.setOnLongClickListener(new LongClickListener());
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The flag is injected at both page start and page finish, so it is present even
                // if the earlier evaluation ran before the new document's scripts existed.
                view.evaluateJavascript("window.inKapiApp = true;", null);
                Logger2.logDebug("NewYearH5WebViewActivity", "已注入全局变量 window.inKapiApp = true", null);
                // H5 页面加载完成后注入 inviteCode
                NewYearH5WebViewActivity self = NewYearH5WebViewActivity.this;
                // The invite code is sent to the page handler "nativeToH5_useInviteCode" as
                // {"inviteCode": code}, and the reply goes to InviteCodeCallback. This runs on
                // every finished page load, so each reload sends the code again.
                if(!TextUtils.isEmpty(self.inviteCode)) {
                    String safeCode = self.inviteCode;
                    if (self.webView != null && !TextUtils.isEmpty(safeCode)) {
                        try {
                            JSONObject msgObj = new JSONObject();
                            msgObj.put("inviteCode", safeCode);
                             Logger2.logDebug("NewYearH5WebViewActivity","nativeToH5_useInviteCode: " + msgObj.toString(), null);
                            self.webView.callHandler("NewYearActivity.nativeToH5_useInviteCode", new Object[]{msgObj}, new InviteCodeCallback());
                        } catch (Exception e) {
                            LogUtils.logError(e, new StringBuilder("sendInviteCodeToH5 error: "), "NewYearH5WebViewActivity", null);
                        }
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                view.evaluateJavascript("window.inKapiApp = true;", null);
                Logger2.logDebug("NewYearH5WebViewActivity", "onPageStarted: 已注入全局变量 window.inKapiApp = true", null);
            }
        });

        webView.loadUrl(webUrl);

        startTimeMillis = System.currentTimeMillis();
        // 分享按钮点击事件
        findViewById(R.id.iv_share).setOnClickListener(v -> {
            // The share click is debounced per view id, while the back button below uses the
            // overload that takes no id.
            if (!ClickUtils.isFastClick(v.getId())) {
                wxChatShare();
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(v -> {
            if (!ClickUtils.isFastClick()) {
                finish();
            }
        });
    }

    @Override
    public final void initData() {
    }

    @Override
    public final void initListener() {
    }



  
    
    
    
    /**
     * 分享到微信
     */
    private void wxChatShare() {
        // Shares the title and description strings with an icon to the platform held in AppState.
        // The bitmap is decoded from resources on each click.
        ShareHelper.share(
                AppState.wechatPlatform,
                getString(R.string.main_share_wx_title),
                getString(R.string.main_share_wx_desc),
                BitmapFactory.decodeResource(getResources(), R.drawable.new_year_wxchat_share_icon)
        );
    }
    
    
    
    /**
     * Reports the time since initView as "duration" in ms, and as "durationStr" rounded to the
     * nearest second by adding 500 before dividing. For example 12 499 ms gives 12 s and 12 500 ms
     * gives 13 s. The bridge namespace is then removed from the WebView.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // 上报页面活跃时间
        HashMap<String, Object> eventProperties = new HashMap<>();
        long durationMillis = System.currentTimeMillis() - startTimeMillis;
        eventProperties.put("duration", durationMillis);
        eventProperties.put("durationStr", LogUtils.appendDuration(new StringBuilder(), (durationMillis + 500) / 1000, "s"));
        Logger2.trackEvent("h5_activity_h5_page_duration", eventProperties);
        
        if (webView != null) {
            webView.removeJavascriptObject("NewYearActivity");
        }
    }

    /**
     * When this activity is the root of its task, for example when it was started without any
     * screen beneath it, the "/preview/Preview" route is opened before finishing, so closing the
     * page lands there. The back button also goes through this path.
     */
    @Override
    public final void finish() {
        if (isTaskRoot()) {
            Logger2.logDebug("NewYearH5WebViewActivity", "finish: isTaskRoot, navigating to PreviewActivity", null);
            RouterFacade.getInstance()
                    .build("/preview/Preview")
                    .navigation(this);
        }
        super.finish();
    }
    
    /**
     * Tracks "eventPage_close" on every pause. staytime is the time since the latest resume, not
     * since creation, and it is left out only when no resume has been recorded.
     */
    @Override
    public final void onPause() {
        super.onPause();
        // 上报网页活跃时间关闭
        Logger2.logInfo("NewYearH5WebViewActivity", "onPause");
        HashMap<String, Object> eventProperties = new HashMap<>();
        eventProperties.put("eventName", "newyear"); // 页面唯一名称（新年页）
        if (lastResumeTimeMillis > 0) {
            eventProperties.put("staytime", System.currentTimeMillis() - lastResumeTimeMillis);
        }

        Logger2.trackEvent("eventPage_close", eventProperties);
    }

    /**
     * The first resume only records the time. On later resumes, a recorded pendingTaskId is posted
     * 500 ms later as a NewYearPageRunnable built with this activity, the id and 22. isFirstResume
     * is cleared after the check, so the first call still sees true. lastResumeTimeMillis is
     * refreshed on every resume for the next onPause.
     */
    @Override
    public final void onResume() {
        super.onResume();
        
        if (!isFirstResume && webView != null) {
            Logger2.logDebug("NewYearH5WebViewActivity", "onResume: reload WebView", null);
            
            // 检查是否有待处理的任务
            if (pendingTaskId != null && webView != null) {
                String taskId = pendingTaskId;
                cn.fly.commons.LogHelpers.appendAndLogInfo(new StringBuilder("checkPendingXiaohongshuTask: 处理待处理任务 taskId="),
                        taskId, "NewYearH5WebViewActivity", null);
                // 延迟处理待处理任务
                int delayMil  = 500;
                mainHandler.postDelayed(new androidx.camera.camera2.interop.NewYearPageRunnable(this, taskId, 22), delayMil);
            }
        }
        
        // 标记已经不是首次 resume
        isFirstResume = false;
        lastResumeTimeMillis = System.currentTimeMillis();
    }
}
