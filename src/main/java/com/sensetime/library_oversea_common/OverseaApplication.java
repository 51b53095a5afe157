/*
 * Application delegate that wires the app to UMConfigure and MobclickAgent analytics and refreshes
 * the login token when it nears expiry. init pre-initializes the SDK and registers this object
 * once as an app listener. initSDKInSubThread or safelyInitSDK completes SDK setup, and
 * safelyInitSDK also stores the device id and may start a token refresh. Page and event calls
 * forward to MobclickAgent, while the other delegate hooks do nothing or return fixed values.
 */
package com.sensetime.library_oversea_common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renvizo.network.TokenRequest;
import com.renvizo.network.bean.UserInfoBean;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import com.renvizo.common.utils.AppUtils;

import logging.AppLogger;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Map;

import delegate.ApplicationDelegate;

import lifecycle.AppListener;
import lifecycle.AppRegistry;

import observer.RefreshTokenObserver;

import util.DeviceIdUtils;
import util.TokenStore;

public class OverseaApplication implements ApplicationDelegate, AppListener {
    private static final String TAG = "OverseaApplication";
    private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String UM_CHANNEL = "google_play";
    @Override
    public void init(Application app, boolean isMainProcess) {
        // 初始化友盟预初始化sdk
        UMConfigure.preInit(app, UMENG_APP_KEY, UM_CHANNEL);
        // The contains check keeps repeated init calls from registering this listener twice.
        ArrayList listeners = AppRegistry.Holder.INSTANCE.listeners;
        if (!listeners.contains(this)) {
            listeners.add(this);
        }
        AppLogger.info("OverseaApplication enter", TAG);

    }

    /**
     * Full SDK init on top of the earlier preInit. MANUAL page mode means pages are recorded only
     * through onPageStart and onPageEnd below, and SDK logging is switched off.
     */
    private void initUmengSDK(Context context, String channel) {
        String umengAppKey = UMENG_APP_KEY;
        UMConfigure.init(context, umengAppKey, channel,
                UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        UMConfigure.setLogEnabled(false);
        AppLogger.debug(TAG, "initUmengSDK", null);
    }

    @Override
    public void initSDKInSubThread() {
        initUmengSDK(AppUtils.getAppContext(),UM_CHANNEL);
    }

    @Override
    public void appBackgroundChanged(boolean isBackground) {

    }

    @Override
    public void onNotify(boolean toOpen) {
    }

    @Override
    public void onPageStart(String page) {
        MobclickAgent.onPageStart(page);
    }

    @Override
    public void onPageEnd(String page) {
        MobclickAgent.onPageEnd(page);
    }

    @Override
    public void safelyInitSDK() {
        initUmengSDK(AppUtils.getAppContext(),UM_CHANNEL);
        // Locks on TokenRequest.class, so this block cannot interleave with other code
        // synchronized on that class while device id and token state are read and written.
        synchronized (TokenRequest.class) {
            String deviceId = DeviceIdUtils.getDeviceId();
            if (!TextUtils.isEmpty(deviceId)) {
                // An empty device id leaves any stored one in place.
                TokenRequest.tokenStore.putString("key_device_id", deviceId);
            }
            // A missing expiry reads as -1, which makes the difference negative. A stored token
            // with no expiry is therefore refreshed, as is one that has already expired.
            TokenStore tokenStore = TokenRequest.tokenStore;
            // 已有 token 且距过期不足5天时刷新
            if (!TextUtils.isEmpty(tokenStore.preferences.getString("phone_token", ""))
                    && tokenStore.preferences.getLong("phone_token_expired", -1L) - System.currentTimeMillis() < 432000000L) {
                AppLogger.info("refreshToken start", "TokenRequest");
                // subscribeOn(Schedulers.io()) runs the refresh request off the calling thread,
                // and RefreshTokenObserver receives its result.
                TokenRequest.tokenService.refreshToken().subscribeOn(Schedulers.io()).subscribe(new RefreshTokenObserver());
            }
        }
    }

    @Override
    public void initSDKInMainThreadWhenNeed(boolean needToInit) {

    }

    @Override
    public void initSDKInMainThread() {

    }

    @Override
    public void reportEvent(String eventKey, Map<String, Object> map) {
        AppLogger.debug(TAG, "reportEvent eventId = " + eventKey, null);
        // The map is passed through as the event's attributes.
        MobclickAgent.onEventObject(AppUtils.getAppContext(), eventKey, map);
    }

    @Override
    public void userProfile(String key, Object data) {
    }

    @Override
    public String getDeviceId() {
        return "";
    }

    @Override
    public void userProfileMobile(String phone) {
        //NOOP
    }

    @Override
    public void tagVip(UserInfoBean vip) {
        //NOOP
    }

    @Override
    public void deleteTags(String... tags) {
        //NOOP
    }

    @Override
    public void oppoTryRequestNotificationPermission(Context act) {
    }

    @Override
    public void checkPushMsg(String data) {

    }

    /**
     * Reports no AI library, and buildAIIntent below returns null.
     */
    public boolean hasAILibrary() {
        return false;
    }

    @Override
    public Intent buildAIIntent(Activity act) {
        return null;
    }

    @Override
    public void onProfileSignIn(String account, String token) {
    }

    @Override
    public void onProfileSignOff() {
    }
}
