/*
 * Routed component service that connects the app to Umeng analytics and push, KReportAgent, Bugly
 * crash reporting through BuglyHelper, SensorTracker and vendor app-store rating. init runs first:
 * it pre-initialises Umeng and adds a GoodRateListener and this object to process-wide registries.
 * Full startup then happens in safelyInitSDK (Umeng, JsonUtils, Bugly, SensorTracker) or, in a
 * subprocess, initSDKInSubProcess (Umeng and JsonUtils only). initSDKInMainProcessWhenNeed can
 * start Bugly early from a launch counter. Bugly setup is guarded by an atomic flag so it runs at
 * most once per instance, and most other methods forward straight to MobclickAgent or the push tag
 * manager.
 */
package com.renvizo.library_domestic_common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.paging.AppHelpers;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.heytap.msp.push.HeytapPushManager;
import com.renvizo.base.IComponentApplication;
import com.renvizo.base.arouter.ServiceProvider;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.tools.KExecutors;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.DeviceIdUtils;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.network.ErrorEventLogUploader;
import com.renvizo.network.TokenRequest;
import com.renvizo.network.bean.UserInfoBean;
import com.renvizo.preview.LargeImageActivity;
import com.renvizo.report.KReportAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.pro.bf;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger;

import support.AppStoreUtils;
import support.BuglyHelper;
import support.GoodRateListener;
import support.HonorRatingAction;
import support.HuaweiRatingAction;
import support.VivoRatingAction;
import support.XiaomiRatingAction;

import push.AppStateHolder;
import push.CheckPushRunnable;
import push.JsonUtils;

import appcallback.AppRegistry;
import appcallback.ApplicationCallbacks;
import callback.ListenerRegistry;

@Route(path = "/dome/DomeApp")
public class DomeApplication extends ServiceProvider implements IComponentApplication, ApplicationCallbacks {

    private static final String TAG = "DomeApplication";

    /**
     * Set by the first initBugly call before any setup work, so it stays true even if that setup
     * throws and is never retried.
     */
    private final AtomicBoolean mBuglyInitialized = new AtomicBoolean();

    private void initBugly() {
        // compareAndSet lets only one caller through when the IO-thread start and safelyInitSDK
        // race.
        if (!mBuglyInitialized.compareAndSet(false, true)) {
            return;
        }
        try {
            Context context = AppUtils.getAppContext();
            String token = PushAgent.getInstance(context).getRegistrationId();
            if (TextUtils.isEmpty(token)) {
                // 没有推送 ID 时改用设备 ID，变化时写回本地
                SpUtils spUtils = TokenRequest.spUtils;
                // The saved id is read only to skip rewriting an unchanged value; Bugly always
                // receives the freshly read device id.
                String savedDeviceId = spUtils.sharedPreferences.getString("key_device_id", "");
                token = DeviceIdUtils.getDeviceId();
                if (!TextUtils.equals(token, savedDeviceId)) {
                    spUtils.putString("key_device_id", token);
                    spUtils.apply();
                }
            }
            BuglyHelper.init(context, token);
        } catch (Throwable e) {
            // Catching Throwable keeps a failing push or Bugly call from breaking the rest of
            // startup.
            Logger.error(TAG, "initBugly error", e);
        }
    }


    /**
     * Completes the Umeng setup begun by preInit in init, using the same app key string and the
     * caller's channel.
     */
    private void initUmengSDK(Context context, String channelId) {
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY",
                channelId,
                UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        //友盟内部埋点页面手动收集
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        // Called after init, so Umeng's internal logging is off from then on.
        UMConfigure.setLogEnabled(false);
    }

    /**
     * Static entry so the IO-executor lambda in initSDKInMainProcessWhenNeed can reach initBugly.
     */
    public static void startBugly(DomeApplication demoApplication) {
        demoApplication.initBugly();
    }

    @Override
    public void addTags(String... tag) {
        // The tag manager reports the outcome asynchronously to AddTagsCallback, which only logs
        // it.
        PushAgent.getInstance(AppUtils.getAppContext()).getTagManager().addTags(new AddTagsCallback(), tag);
    }

    @Override
    public void checkPushMsg(String msg, boolean isNot) {
        Gson gson = JsonUtils.GSON;
        Logger.debug("PushHelper", "checkPushMsg", null);
        // Posting to the main looper runs CheckPushRunnable on the UI thread 200 ms later,
        // whichever thread called this.
        new Handler(Looper.getMainLooper()).postDelayed(new CheckPushRunnable(isNot), 200);
    }

    @Override
    public void deleteTags(String... tag) {
        PushAgent.getInstance(AppUtils.getAppContext()).getTagManager().deleteTags(new DeleteTagCallback(), tag);
    }

    /**
     * Returns true only when a rating flow was scheduled or a store was opened; otherwise,
     * including on any exception, it returns false. Manufacturer and brand are tested branch by
     * branch in order, so only the first match is used: a phone with manufacturer "Xiaomi" and
     * brand "Redmi" takes the Xiaomi branch. The Huawei, Xiaomi, vivo and Honor branches act only
     * when the activity is a LargeImageActivity, and they run their rating action after its
     * animation.
     */
    @Override
    public boolean fireGoogleGoodRate(Activity activity) {
        try {
            boolean isCanJumpStore = false;
            // 检查Activity状态
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                // 获取设备信息
                String manufacturer = Build.MANUFACTURER;
                String brand = Build.BRAND;
                // 华为设备
                if ("huawei".equalsIgnoreCase(manufacturer) || "huawei".equalsIgnoreCase(brand)) {
                    if (activity instanceof LargeImageActivity) {
                        isCanJumpStore = true;
                        LargeImageActivity largeImageActivity = (LargeImageActivity) activity;
                        largeImageActivity.runAfterAnimation(new HuaweiRatingAction(activity));
                    }
                }
                // 小米设备
                else if ("xiaomi".equalsIgnoreCase(manufacturer) || "xiaomi".equalsIgnoreCase(
                        brand) || "redmi".equalsIgnoreCase(brand)) {
                    if (activity instanceof LargeImageActivity) {
                        isCanJumpStore = true;
                        LargeImageActivity largeImageActivity = (LargeImageActivity) activity;
                        largeImageActivity.runAfterAnimation(new XiaomiRatingAction(activity));
                    }
                }
                // OPPO设备
                else if ("oppo".equalsIgnoreCase(manufacturer) || "oppo".equalsIgnoreCase(brand) || "realme".equalsIgnoreCase(
                        brand) || "oneplus".equalsIgnoreCase(
                        brand)) {
                    String url = "oaps://mk/developer/comment?pkg=" + activity.getPackageName();
                    Uri uri = Uri.parse(url);

                    // The newer store package is tried first. If both stores report version codes
                    // below 84000, isCanJumpStore stays false.
                    if (AppStoreUtils.getAppVersionCode(activity, "com.heytap.market") >= 84000) {
                        // 尝试跳转到新版 oppo 商店
                        isCanJumpStore = AppStoreUtils.openMarket(activity, uri, "com.heytap.market");
                    } else if (AppStoreUtils.getAppVersionCode(activity, "com.oppo.market") >= 84000) {
                        // 尝试跳转到旧版 oppo 商店
                        isCanJumpStore = AppStoreUtils.openMarket(activity, uri, "com.oppo.market");
                    }
                }
                // vivo 设备
                else if ("vivo".equalsIgnoreCase(manufacturer) || "vivo".equalsIgnoreCase(brand)) {
                    // Returns before the LargeImageActivity check, so an old vivo store never
                    // schedules the rating action.
                    if (AppStoreUtils.getAppVersionCode(activity, "com.bbk.appstore") < 5020) {
                        return false;
                    }
                    if (activity instanceof LargeImageActivity) {
                        isCanJumpStore = true;
                        LargeImageActivity largeImageActivity = (LargeImageActivity) activity;
                        largeImageActivity.runAfterAnimation(new VivoRatingAction(activity));
                    }
                }
                // 荣耀
                else if ("honor".equalsIgnoreCase(manufacturer) || "honor".equalsIgnoreCase(
                        brand) || "hihonor".equalsIgnoreCase(manufacturer)) {
                    if (activity instanceof LargeImageActivity) {
                        isCanJumpStore = true;
                        LargeImageActivity largeImageActivity = (LargeImageActivity) activity;
                        largeImageActivity.runAfterAnimation(new HonorRatingAction(activity));
                    }
                } else {
                    // 其他品牌暂不支持，只记录日志
                    Logger.warn("AppStoreRatingHelper", "Unsupported device brand: " + brand
                            + ", fallback to app store", null);
                }
            } else {
                // Reached for a null, finishing or destroyed activity; isCanJumpStore is still
                // false, so the method returns false.
                Logger.error("AppStoreRatingHelper", "Activity is null or finishing", null);
            }
            return isCanJumpStore;
        } catch (Exception e) {
            Logger.error("AppStoreRatingHelper", "showRatingDialog error", e);
        }
        return false;
    }

    @Override
    public String getDeviceId() {
        String deviceId = bf.b(AppUtils.getAppContext());
        // ANDROID_ID is tried only when the value from bf.b is empty, and a found value is
        // prefixed "android_id_".
        if (TextUtils.isEmpty(deviceId)) {
            Context context = Utils.getApp();
            if (context != null) {
                String androidId= "";
                try {
                    androidId =  Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(!TextUtils.isEmpty(androidId)){
                    deviceId =  "android_id_" + androidId;
                }else{
                    deviceId = "";
                }
            } else {
                deviceId = "";
            }
        }
        // When both sources are empty a new random UUID is built on each call, so two calls return
        // different ids.
        if (TextUtils.isEmpty(deviceId)) {
            return "android_uuid_" + UUID.randomUUID().toString();
        }
        return deviceId;
    }

    @Override
    public String getDeviceToken() {
        // TextUtils.isEmpty treats null and "" alike, so callers get "" rather than null when
        // there is no registration id.
        String token = PushAgent.getInstance(AppUtils.getAppContext()).getRegistrationId();
        if(!TextUtils.isEmpty(token)){
            return token;
        }
        return "";
    }

    /**
     * Must run before the SDK init methods because it calls Umeng preInit; it also registers
     * listeners in singleton registries shared by the whole process.
     */
    @Override
    public void init(Application application, boolean isMainProcess) {
        Logger.info(TAG, "DomeApplication init");
        // 预初始化友盟SDK
        UMConfigure.preInit(application, "YOUR_UMENG_APP_KEY",
                AppUtils.getChannel(application));

        ListenerRegistry listenerRegistry = ListenerRegistry.Holder.INSTANCE;
        GoodRateListener goodRateListener = new GoodRateListener();
        ArrayList listeners = listenerRegistry.listeners;
        // contains is checked with GoodRateListener's equality before the add.
        if (!listeners.contains(goodRateListener)) {
            listeners.add(goodRateListener);
        }

        // 注册回调
        ArrayList<ApplicationCallbacks> callbacks = AppRegistry.Holder.INSTANCE.items;
        // Checking contains(this) keeps a repeated init from adding the same instance twice.
        if (!callbacks.contains(this)) {
            callbacks.add(this);
        }
    }

    @Override
    public void initSDKInMainProcess() {

    }

    @Override
    public void initSDKInMainProcessWhenNeed(boolean needIo) {
        // With needIo set, this only schedules initSDKInMainProcess on the IO executor and leaves
        // the counter below untouched.
        if (needIo) {
            KExecutors.getIO().execute(() -> {
                initSDKInMainProcess();
            });
        } else {
            ConcurrentHashMap spUtilsCache = SpUtils.sCache;
            SpUtils nameSPUtils = SPGlobal.getNameSPUtils();
            // Defaults are true for first_enter and 0 for the counter, which is what a first
            // launch sees.
            boolean isFirstOpen = nameSPUtils.sharedPreferences
                    .getBoolean("first_enter", true);
            int apiInitNum = nameSPUtils.sharedPreferences
                    .getInt("kapi_init_num_key", 0);
            // Bugly starts only from the second counted call on, while first_enter is still true.
            // The first call sees 0 and stores 1; the next sees 1, starts Bugly and stores 2.
            if (apiInitNum >= 1 && isFirstOpen) {
                Logger.info(TAG, "init bugly to get crash stack");
                KExecutors.getIO().execute(() -> startBugly(this));
            }
            nameSPUtils.putInt("kapi_init_num_key",
                            apiInitNum + 1);
        }
    }

    /**
     * Unlike safelyInitSDK, this sets up only Umeng and JsonUtils and starts neither Bugly nor
     * SensorTracker.
     */
    @Override
    public void initSDKInSubProcess() {
        Context context = AppUtils.getAppContext();
        initUmengSDK(context, AppUtils.getChannel(context));
        JsonUtils.init(context);

    }

    public void updateVipInfo() {

    }

    /**
     * The context is not consulted: a non-null callback gets onResult at once, and a null one is
     * skipped.
     */
    public void isGooglePlayStoreAvailable(Context context, ApplicationCallbacks.PlayStoreCallback callback) {

        if (callback != null) {
            callback.onResult();
        }
    }


    @Override
    public void onNotify(boolean flag) {
        AppHelpers.logDebug("onNotify flag = ", flag, TAG);
    }

    @Override
    public void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    /**
     * Because initUmengSDK puts Umeng in manual page mode, pages are recorded only through this
     * method and onPageEnd.
     */
    @Override
    public void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onProfileSignIn(String platform, String userID) {
        MobclickAgent.onProfileSignIn(platform, userID);
    }

    @Override
    public void onProfileSignOff() {
        MobclickAgent.onProfileSignOff();
    }

    @Override
    public void oppoTryRequestNotificationPermission(Context context) {
        // The OR means a non-OPPO brand still requests permission whenever Heytap push reports
        // support.
        if ("oppo".equalsIgnoreCase(Build.BRAND) || HeytapPushManager.isSupportPush(context)) {
            HeytapPushManager.requestNotificationPermission();
            Logger.info(TAG, "tryRequestNotify requestNotificationPermission =");
        }
    }

    /**
     * The same event id and map go to both Umeng and KReportAgent.
     */
    @Override
    public void reportEvent(String enventId, Map<String, Object> map) {
        MobclickAgent.onEventObject(AppUtils.getAppContext(), enventId, map);
        KReportAgent.onEvent(AppUtils.getAppContext(), enventId, map);
    }

    /**
     * Steps run in this order: Umeng init, JsonUtils, then Bugly, which does nothing if the
     * IO-thread start already ran it, then SensorTracker.
     */
    @Override
    public void safelyInitSDK() {
        Context context = AppUtils.getAppContext();
        String channel = AppUtils.getChannel(context);
        initUmengSDK(context, channel);
        JsonUtils.init(context);
        //初始化bugly
        initBugly();
        //神策初始化
        SensorTracker.init();
        // Comes after SensorTracker.init so the install event is recorded with the channel read
        // above.
        SensorTracker.trackAppInstall(channel);
    }

    /**
     * A null user throws a NullPointerException. Forever plus vip adds "vip_forever", and forever
     * without vip changes no tag. Vip alone adds "vip", and neither status removes both tags.
     * Adding "vip" does not remove an existing "vip_forever".
     */
    @Override
    public void tagVip(UserInfoBean user) {
        if (user.isForeverVip()) {
            if (user.isVip()) {
                PushAgent.getInstance(AppUtils.getAppContext()).getTagManager().addTags(new AddForeverVipTagCallback(), "vip_forever");
            }
        } else {
            if (user.isVip()) {
                PushAgent.getInstance(AppUtils.getAppContext()).getTagManager().addTags(new AddVipTagCallback(), "vip");
            } else {
                PushAgent.getInstance(AppUtils.getAppContext()).getTagManager().deleteTags(new DeleteVipTagsCallback(), "vip", "vip_forever");
            }
        }
    }

    @Override
    public void updateLog(int fileType) {
        // Forwards fileType unchanged to the shared ErrorEventLogUploader instance.
        ErrorEventLogUploader.INSTANCE.reportLog(fileType);
    }

    @Override
    public void userProfile(String name, Object value) {
        MobclickAgent.userProfile(name, value);
    }

    @Override
    public void userProfileMobile(String phoneNum) {
        MobclickAgent.userProfileMobile(phoneNum);
    }

    @Override
    public void appBackgroundChanged(boolean background) {
        // Writes a static field, so the value is shared process-wide rather than held by this
        // instance.
        AppStateHolder.isBackground = background;
    }
}
