/*
 * Provides the app's third-party SDK hooks for the Google Play build and registers itself as an
 * app observer. It sets up Umeng analytics on the "google_play" channel and forwards events and
 * manual page timing to MobclickAgent. It also builds a device id, refreshes the stored phone
 * token when it nears expiry, and starts a subscription query through the GoogleBillingHelper
 * singleton. Finally, it runs the Play in-app review flow and reports the outcome as an analytics
 * event. init only pre-initialises Umeng; the full UMConfigure.init comes later, from
 * safelyInitSDK or initSDKInSubThread.
 */
package com.sensetime.oversea;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import adid.AdvertisingIdClient;

import analytics.Analytics;

import billing.VipInfoUpdateCallback;

import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.network.TokenRequest;
import com.renvizo.network.bean.UserInfoBean;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.pro.bf;
import com.sensetime.oversea.utils.GoogleBillingHelper;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lifecycle.AppLifecycle;
import logging.AppLogger;
import observer.AppObserver;
import observer.AppObserverRegistry;
import observer.RefreshTokenObserver;
import sdk.ThirdPartySdk;
import util.DeviceIdProvider;
import util.PreferenceStore;

public class OverseaApplication implements ThirdPartySdk, AppObserver {

    private static final String TAG = "OverseaApplication";
    /**
     * Created on the first fireGoogleGoodRate call and reused by later ones.
     */
    ReviewManager mReviewManager;

    /**
     * Shared by safelyInitSDK and initSDKInSubThread, so either path completes the Umeng setup
     * that init began with preInit.
     */
    private void initUmengSDK(Context context, String channel) {
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", channel, UMConfigure.DEVICE_TYPE_PHONE,
                "YOUR_UMENG_MESSAGE_SECRET");
        // 设置页面采集模式为手动采集模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        UMConfigure.setLogEnabled(false);
        AppLogger.debug(TAG, "initUmengSDK", null);
    }

    @Override
    public void init(Application application, boolean mainProcess) {
        UMConfigure.preInit(application, "YOUR_UMENG_APP_KEY", "google_play");
        ArrayList<AppObserver> observers = AppObserverRegistry.Holder.INSTANCE.observers;
        // The contains check keeps a single registration when init runs more than once, so
        // observer callbacks are not delivered twice.
        if (!observers.contains(this)) {
            observers.add(this);
        }
        AppLogger.info("OverseaApplication enter", TAG);
    }

    @Override
    public void safelyInitSDK() {
        initUmengSDK(AppUtils.getAppContext(), "google_play");

        // 保存设备 id，token 在五天内过期时重新获取
        synchronized (TokenRequest.class) {
            // Holding the TokenRequest class lock keeps out any other code that synchronizes on it
            // while the device id is stored and the token is checked.
            String deviceId = DeviceIdProvider.getDeviceId();
            // An empty device id leaves any previously stored key_device_id untouched.
            if (!TextUtils.isEmpty(deviceId)) {
                TokenRequest.preferenceStore.putString("key_device_id", deviceId);
            }
            PreferenceStore store = TokenRequest.preferenceStore;
            // The threshold is 432000000 ms. A token due in 3 days gives 259200000, which is below
            // it, so it is refreshed; one due in 6 days gives 518400000 and is not. A missing
            // expiry reads as -1, so the difference is negative and a refresh starts. An empty
            // phone_token skips the check.
            if (!TextUtils.isEmpty(store.preferences.getString("phone_token", ""))
                    && store.preferences.getLong("phone_token_expired", -1L) - System.currentTimeMillis() < 432000000L) {
                AppLogger.info("refreshToken start", "TokenRequest");
                // The request runs on the io scheduler and RefreshTokenObserver handles its
                // result; this method returns without waiting.
                TokenRequest.getApi().refreshToken().subscribeOn(Schedulers.io()).subscribe(new RefreshTokenObserver());
            }
        }
    }

    @Override
    public void initSDKInMainThreadWhenNeed(boolean logon) {
    }

    @Override
    public void initSDKInSubThread() {
        initUmengSDK(AppUtils.getAppContext(), "google_play");
    }

    @Override
    public void initSDKInMainThread() {
    }

    @Override
    public void userProfile(String userId, Object token) {

    }

    @Override
    public void userProfileMobile(String mobile) {

    }

    @Override
    public void reportEvent(String event, Map<String, Object> value) {
        AppLogger.debug(TAG, "reportEvent eventId = " + event, null);
        // The value map is handed over unchanged as the event's attributes.
        MobclickAgent.onEventObject(AppUtils.getAppContext(), event, value);
    }

    @Override
    public void onPageStart(String pageName) {
        // Page collection is set to manual in initUmengSDK, so pages are recorded only through
        // this call and onPageEnd.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void checkPushMsg(String msg) {
    }

    @Override
    public String getDeviceId() {
        // Order: advertising id unless ad tracking is limited, then the analytics id (bf.b), then a
        // random UUID, so the result is never empty.
        String oaid = null;
        Context context = AppUtils.getAppContext();
        try {
            AdvertisingIdClient.Info oaidInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // With ad tracking limited, oaid stays null and the next fallback is tried.
            if (!oaidInfo.limitAdTrackingEnabled) {
                oaid = oaidInfo.id;
            }
        } catch (Throwable t) {

            // Any Throwable from the advertising id lookup is logged and swallowed, so the
            // fallbacks still run.
            AppLogger.error(TAG, "getDeviceId error", t);
        }
        try {
            if (TextUtils.isEmpty(oaid)) {
                oaid = bf.b(context);
            }
        } catch (Throwable t) {
            AppLogger.error(TAG, "getDeviceId oaid GooglePlayServicesRepairableException", t);
        }

        if (TextUtils.isEmpty(oaid)) {
            // The fallback gives "android_uuid_" followed by a 36-character UUID. A new one is
            // made on each call, so the id differs between calls whenever both earlier sources
            // fail.
            oaid = "android_uuid_" + UUID.randomUUID().toString();
        }
        return oaid;
    }

    @Override
    public void onNotify(boolean open) {

    }

    @Override
    public void onProfileSignIn(String id, String token) {

    }

    @Override
    public void onProfileSignOff() {

    }

    @Override
    public void appBackgroundChanged(boolean isBackground) {
        // Stored in a static field of AppLifecycle, so it is visible to every reader of that
        // class.
        AppLifecycle.background = isBackground;
    }

    public boolean hasAILibrary() {
        return false;
    }

    // 更新订阅信息
    @Override
    public void updateVipInfo() {
        GoogleBillingHelper helper = GoogleBillingHelper.SingletonHolder.INSTANCE;
        AppLogger.info("updateVipInfo", "GoogleBillingHelper");
        // The result is handled by a VipInfoUpdateCallback bound to the same helper instance.
        helper.querySubscription(new VipInfoUpdateCallback(helper), false);
    }

    public Intent buildAIIntent(Activity context) {
        return null;
    }

    @Override
    public void oppoTryRequestNotificationPermission(Context context) {

    }

    @Override
    public void deleteTags(String... tags) {

    }

    public void tagVip(UserInfoBean userInfo) {

    }

    @Override
    public void fireGoogleGoodRate(final Activity activity) {
        Context context = AppUtils.getAppContext();

        // Prefers the application context from getApplicationContext and falls back to the context
        // from AppUtils if that returns null.
        if (mReviewManager == null) {
            Context appContext = context.getApplicationContext();
            if (appContext != null) {
                context = appContext;
            }
            mReviewManager = ReviewManagerFactory.create(context);
        }
        AppLogger.info("fireGoogleGoodRate start", TAG);
        // 向 Play 商店服务请求评价流程; without the official Play Store the flow fails with error -1.
        Task<ReviewInfo> reviewFlow = mReviewManager.requestReviewFlow();
        // The listener runs asynchronously once the request finishes, so this method returns
        // before any review UI appears.
        reviewFlow.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                AppLogger.info("fireGoogleGoodRate success", TAG);
                ReviewInfo reviewInfo = task.getResult();
                // The launch needs the activity passed in; success with code 0 is reported once
                // the launch task completes.
                mReviewManager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(launchTask -> {
                    AppLogger.debug(TAG, "fireGoogleGoodRate finish", null);
                    reportApiRate("success", 0);
                });
            } else {
                // -1001 is reported when the failure is not a ReviewException, which includes a
                // null exception.
                int reviewErrorCode = -1001;
                Exception exception = task.getException();
                if (exception instanceof ReviewException) {
                    reviewErrorCode = ((ReviewException) exception).getErrorCode();
                }
                AppLogger.info("fireGoogleGoodRate reviewErrorCode  = " + reviewErrorCode, TAG);
                reportApiRate("failed", reviewErrorCode);
            }
        });
    }

    /**
     * Sends google_api_rate_event, for example with status "failed" and code -1001.
     */
    private void reportApiRate(String status, int responseCode) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("status", status);
        map.put("code", responseCode);
        Analytics.onEvent("google_api_rate_event", map);
    }

}
