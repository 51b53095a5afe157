/*
 * Bootstraps the process at startup: routing, component modules, screen adaptation, preferences,
 * logging and SDKs. It then watches every activity through one lifecycle-callbacks object, which
 * detects foreground and background switches, reports page enter, leave and duration events, and
 * registers per-activity result launchers. onCreate decides whether this is the main process by
 * comparing the process name with the package name. That flag and the stored policy-agreement
 * boolean choose which SDK init paths run. The callbacks share mutable fields with the
 * application: onActivityStarted writes wasInBackground, which onActivityResumed then reads.
 * Background changes and SDK init go only to the first registered ApplicationCallbacks, while page
 * start and end go to every one.
 */
package com.renvizo.action;

import AppLogger.LogMessageBuilder;
import AppLogger.Logger;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.LocaleManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.camera2.Camera2Config;
import androidx.camera.core.CameraXConfig;
import androidx.camera.core.processing.StartUpTaskRunnable;
import androidx.lifecycle.LifecycleOwner;

import appcallback.AppRegistry;
import appcallback.ApplicationCallbacks;

import cn.fly.commons.LogHelpers;

import com.alibaba.android.arouter.facade.service.InterceptorService;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.renvizo.base.BaseApplication;
import com.renvizo.base.IComponentApplication;
import com.renvizo.base.activity.BaseActivity;
import com.renvizo.common.global.EntranceManager;
import com.renvizo.common.global.GraySwitch;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.tools.KExecutors;
import com.renvizo.common.utils.ARouterUtils;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.DeviceIdUtils;
import com.renvizo.common.utils.DeviceUtils;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.StartupTimer;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.network.NetworkHolder;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.db.Migration1To2;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.utils.NetworkStateManager;
import com.renvizo.report.KReportAgent;
import com.sensetime.community.utils.NetworkChecker;
import com.sensetime.login.oneclicklogin.views.LoginActivity;
import com.sensetime.renderlib.RlLogUtil;

import resourcedao.EffectParamDao;

import io.reactivex.Single;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.jessyan.autosize.DisplayMetricsInfo;

import onelogin.TypeIdSetPredicate;

import router.AppGlobals;
import router.RouterCore;
import router.RouterFacade;

import routerlog.RouterLogger;

import routing.RouteRegistry;

import screenadapt.DisplayMetricsCache;
import screenadapt.ScreenAdaptConfig;

import startup.ClipboardCheckRunnable;
import startup.DeviceInfoReporter;
import startup.StartupErrorHandler;
import startup.ZipFileFilter;

/**
 * Implementing CameraXConfig.Provider makes CameraX take its configuration from getCameraXConfig
 * below.
 */
public class AppApplication extends BaseApplication implements CameraXConfig.Provider {
    private static final String TAG = "AppApplication";
    /**
     * Preference key of the policy-agreement flag; every read uses default false, so a missing
     * value counts as not agreed.
     */
    private static final String SP_KEY_USER_AGREE_POLICY_STATE = "user_agree_policy_state";
    public static final int defaultZero = 0;
    /**
     * Wall-clock millis of the last counted app start; updateStartUpData refreshes start data only
     * on the first resume or when more than 30000 ms have passed since this value.
     */
    public long appStartTime;
    public String currentPageName;
    public Activity currentActivity;
    /**
     * Starts true so that the very first onActivityStarted is treated as a move to the foreground.
     */
    public boolean inBackground = true;
    /**
     * Stays true until the first resume, which always fires page start callbacks even though
     * wasInBackground is true then.
     */
    public boolean firstResume = true;
    /**
     * Device info is sent only on the first move to the background in this process; cleared at the
     * end of that handling.
     */
    public boolean firstBackground = true;
    /**
     * Snapshot of inBackground taken in each onActivityStarted, before inBackground is cleared, so
     * onActivityResumed can tell a return from background apart from normal navigation.
     */
    public boolean wasInBackground;
    /**
     * Main-looper handler used to delay the clipboard check by 500 ms after a resume.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Assigned in onCreate before the callbacks are registered; onActivityStopped dereferences it,
     * so that order must be kept.
     */
    public SpUtils spUtils;

    /**
     * One instance, registered in onCreate; its counter and time map live for the whole process.
     */
    public final ActivityLifecycleCallbacks activityCallbacks = new ActivityLifecycleCallbacks() {
        // Number of started minus stopped activities; a value of 1 right after the increment means
        // the first activity just became visible.
        private int activityCounter = 0;
        // Resume time per simple class name; two live instances of one class share an entry, and
        // the later resume overwrites it.
        private final HashMap<String, Long> mEnterTimeMap = new HashMap<>();

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            Logger.i(TAG, "onActivityCreated :" + activity.getClass().getSimpleName());
            // BaseActivity subclasses are skipped here; only other activities get
            // DeviceUtils.setupActivity.
            if (!(activity instanceof BaseActivity)) {
                DeviceUtils.setupActivity(activity);
            }
            // registerForActivityResult must run before the activity reaches STARTED, and this
            // callback is dispatched during creation, which satisfies that rule; splash and
            // non-ComponentActivity activities get no launcher.
            if (!(activity instanceof SplashActivity) && activity instanceof ComponentActivity) {
                TypeIdSetPredicate oneLogin = TypeIdSetPredicate.getInstance();
                ComponentActivity componentActivity = (ComponentActivity) activity;
                Logger.d("OneLoginUtils", "registerForActivityResult: " + componentActivity, null);
                // 登录页自身不注册结果回调
                if (!(componentActivity instanceof LoginActivity)) {
                    ActivityResultLauncher launcher = componentActivity.registerForActivityResult(
                            new ActivityResultContracts.StartActivityForResult(),
                            new androidx.camera.core.impl.LoginResultCallback(oneLogin, 14));
                    // The launcher is kept per activity in the static map and removed again in
                    // onActivityDestroyed, so the map does not hold destroyed activities.
                    TypeIdSetPredicate.launcherMap.put(componentActivity, launcher);
                }
                // The cast is valid because every ComponentActivity implements LifecycleOwner.
                NetworkChecker.INSTANCE.setCurrentContext(activity, (LifecycleOwner) activity);
            }
            // Runs for every created activity, including splash and plain activities skipped
            // above.
            TypeIdSetPredicate.getInstance().trackActivity(activity);
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            ++activityCounter;
            wasInBackground = inBackground;
            // Example: the counter goes from 0 to 1 while inBackground is true, either on a cold
            // start or on a return from background, so foreground handling runs; later starts on
            // top of a visible activity see a counter of 2 or more and skip it.
            if (activityCounter == 1 && wasInBackground) {
                Logger.d(TAG, "onActivityStarted: app fore (热启动)", null);
                // sEnabled is set on every return to the foreground; onActivityResumed logs its
                // value before scheduling the clipboard check.
                sEnabled = true;
                if (inBackground) {
                    updateStartUpData(activity);
                }
                // Cleared only after updateStartUpData, which reads firstResume and appStartTime,
                // not inBackground.
                inBackground = false;
                final ArrayList<ApplicationCallbacks> items = AppRegistry.Holder.INSTANCE.items;
                if (!AppUtils.isListEmpty(items)) {
                    items.get(0).appBackgroundChanged(false);
                }
                if (activity instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) activity;
                    // The push check runs only for BaseActivity screens that do not opt out
                    // through disablePushDialog.
                    if (!baseActivity.disablePushDialog()) {
                        baseActivity.checkPushMsg();
                    }
                }
            }
            // 用户登录过期吐司提示
            if(activity instanceof BaseActivity && ((BaseActivity) activity).needCheckValid()){
                if(!DeviceIdUtils.isIdValid()){
                    ToastUtils.showToast(R.string.toast_user_expired, Toast.LENGTH_LONG);
                }
            }
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            Logger.i(TAG,"onActivityResumed :" + activity.getClass().getSimpleName());
            String className = activity.getClass().getSimpleName();
            // Keyed by the simple class name before className may be replaced by the UI name,
            // because onActivityPaused looks the time up by class name.
            mEnterTimeMap.put(className, System.currentTimeMillis());
            String entryEvent = null;
            if (activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                // A non-empty UI name replaces the class name for page callbacks and for
                // currentPageName.
                if (!TextUtils.isEmpty(baseActivity.getUIName())) {
                    className = baseActivity.getUIName();
                }
                entryEvent = baseActivity.getEnterEventName();
                // Empty event names are skipped, and the capture-begin event is not sent from
                // PreviewActivity.
                if (!TextUtils.isEmpty(entryEvent) &&
                        !("Page_STCMCaptureController_beginTime".equals(entryEvent) && activity instanceof PreviewActivity)) {
                    final Map<String, Object> logParam = baseActivity.getEnterEventParams();
                    if (logParam != null) {
                        Logger.reportEvent(entryEvent, logParam);
                    } else {
                        Logger.reportEvent(entryEvent);
                    }
                }
            }
            // Page callbacks fire on navigation inside the app but not when returning from
            // background, except on the first resume. Cold start: wasInBackground true,
            // firstResume true, so they fire. Hot return: wasInBackground true, firstResume false,
            // so they are skipped while currentPageName is still updated.
            if (!wasInBackground || firstResume) {
                firstResume = false;
                // The previous page gets its end before the new one starts; on the first page
                // currentPageName is null, so no end is sent.
                if (currentPageName != null) {
                    Logger.d(TAG, currentPageName + " leave", null);
                    final AppRegistry instance = AppRegistry.Holder.INSTANCE;
                    List<ApplicationCallbacks> items = instance.items;
                    for (ApplicationCallbacks callback : items) {
                        callback.onPageEnd(currentPageName);
                    }
                }

                final List<ApplicationCallbacks> items = AppRegistry.Holder.INSTANCE.items;
                for (ApplicationCallbacks callback : items) {
                    callback.onPageStart(className);
                }
                Logger.d(TAG, className + " enter", null);
            }
            currentPageName = className;
            LogHelpers.appendAndLogDebug(new StringBuilder("准备检测剪贴板: activity=").append(activity.getClass().getSimpleName())
                    .append(", needCheck="), sEnabled, TAG, null);
            // 如果当前是开屏页面，不检测剪贴板
            if (activity instanceof SplashActivity) {
                Logger.d(TAG, "当前是开屏页面，跳过剪贴板检测", null);
            } else {
                // 延迟500ms后检测剪贴板
                Logger.d(TAG, "延迟500ms后检测剪贴板, activity=" + activity.getClass().getSimpleName(), null);
                handler.postDelayed(new ClipboardCheckRunnable(activity, 0), 500);
            }
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
            Logger.i(TAG, "onActivityPaused :" + activity.getClass().getSimpleName());
            // inBackground becomes true only in onActivityStopped, which follows pause, so the
            // pause that sends the app to background still reports leave events.
            if (!inBackground && activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                String exitEvent;
                // 触发离开事件埋点
                baseActivity.getUIName();
                exitEvent = baseActivity.getLeaveEventName();
                if (!TextUtils.isEmpty(exitEvent)) {
                    final Map<String, Object> logParam = baseActivity.getLeaveEventParams();
                    if (logParam != null) {
                        Logger.reportEvent(exitEvent, logParam);
                    } else {
                        Logger.reportEvent(exitEvent);
                    }
                }
                // 触发时长埋点
                if (baseActivity.enableDurationReport()) {
                    final Long pageEnterTime = mEnterTimeMap.get(activity.getClass().getSimpleName());
                    if (pageEnterTime != null) {
                        final HashMap<String, Object> durationMap = new HashMap<>();
                        durationMap.put("kapi_page_duration", System.currentTimeMillis() - pageEnterTime);
                        Logger.reportEvent(baseActivity.getUIName(), durationMap);
                    }
                }
            }
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            --activityCounter;
            // At zero or below, no started activity remains, so the app counts as backgrounded.
            if (activityCounter <= 0) {
                // The inBackground guard makes the background handling run once per move to the
                // background.
                if (!inBackground) {
                    Logger.d(TAG, "onActivityStopped: app background", null);
                    inBackground = true;
                    final ArrayList<ApplicationCallbacks> items = AppRegistry.Holder.INSTANCE.items;
                    if (!AppUtils.isListEmpty(items)) {
                        items.get(0).appBackgroundChanged(true);
                    }
                    LogHelpers.appendAndLogDebug(new StringBuilder("onAppBackground mFirstBackGround = "), firstBackground, TAG);
                    ConcurrentHashMap spInstances = SpUtils.instances;
                    // The flag is read again at this point, so an agreement given after launch is
                    // honored.
                    boolean permissionSp = SPGlobal.getNameSPUtils().sharedPreferences
                            .getBoolean(SP_KEY_USER_AGREE_POLICY_STATE, false);
                    if (permissionSp) {
                        KReportAgent.onAppBackground();
                    }
                    if (firstBackground) {
                        // reportDeviceInfo needs both reads to be true; the DeviceInfoReporter
                        // task runs on the first background whatever the flag, subscribed on the
                        // io scheduler.
                        if (permissionSp && spUtils.sharedPreferences.getBoolean(SP_KEY_USER_AGREE_POLICY_STATE, false)) {
                            reportDeviceInfo(AppApplication.this);
                        }
                        Single.create(new DeviceInfoReporter(AppApplication.this))
                                .subscribeOn(Schedulers.io())
                                .subscribe();
                    }
                    // LocaleManager is available from API 33, hence the version check; only the
                    // language of the first system locale is logged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        LocaleList systemLocales = getSystemService(LocaleManager.class)
                                .getSystemLocales();
                        if (systemLocales != null) {
                            try {
                                if (systemLocales.size() > 0) {
                                    Logger.i(TAG, "systemLocales = " + systemLocales.get(0).getLanguage());
                                }
                            } catch (Exception e) {
                                Logger.e(TAG, "getSystemLocales Exception", e);
                            }
                        }
                    }
                    // Set after the first-background work so later moves to the background skip
                    // it.
                    firstBackground = false;
                }
            }
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            Logger.i(TAG, "onActivityDestroyed :" + activity.getClass().getSimpleName());
            // Cleared only when the destroyed activity is the one stored, so destroying another
            // screen keeps it.
            if (currentActivity == activity) {
                currentActivity = null;
            }
            if (!(activity instanceof SplashActivity) && activity instanceof ComponentActivity) {
                TypeIdSetPredicate.getInstance();
                ComponentActivity componentActivity = (ComponentActivity) activity;
                Logger.d("OneLoginUtils", "unRegisterForActivityResult: " + componentActivity, null);
                // Matches the registration in onActivityCreated, using the same splash and
                // ComponentActivity filter.
                TypeIdSetPredicate.launcherMap.remove(componentActivity);
                NetworkChecker.INSTANCE.clearContextData(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

        }

        // Reports the device GL ES version and ABIs as one event. reqGlEsVersion packs major in
        // the high 16 bits and minor in the low, so 0x00030002 is logged as "30002".
        private void reportDeviceInfo(Context context) {
            final HashMap<String, Object> logParams = new HashMap<>();

            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Without an ActivityManager nothing is reported.
            if (am == null) {
                return;
            }

            ConfigurationInfo cInfo = am.getDeviceConfigurationInfo();
            logParams.put("opengl_version", Integer.toHexString(cInfo.reqGlEsVersion));
            // The ABI reads are guarded so a failure there still lets the GL version be reported.
            try {
                logParams.put("abi", Build.CPU_ABI);
                logParams.put("support_abi", Arrays.toString(Build.SUPPORTED_ABIS));
            } catch (Throwable t) {
                Logger.e(TAG, "reportDeviceInfo abi error", null);
            }
            Logger.reportEvent("kaipai_opengl_version", logParams);
        }
    };

    /**
     * SDK init in main process, passing whether the policy was agreed.
     */
    private void initSDKInMainProcessWhenNeed(boolean hasAgreed) {
        // The first callback receives the agreement state whether it is true or false; the network
        // listener is registered in both cases.
        final ArrayList<ApplicationCallbacks> items = AppRegistry.Holder.INSTANCE.items;
        if (!AppUtils.isListEmpty(items)) {
            items.get(0).initSDKInMainProcessWhenNeed(hasAgreed);
        }
        NetworkStateManager.getInstance().registerNetworkListener(this);
    }

    private void initSDKInSubProcessWhenNeed(boolean hasAgreed) {
        // Sub-process SDKs start only after the policy was agreed.
        if (hasAgreed) {
            final ArrayList<ApplicationCallbacks> items = AppRegistry.Holder.INSTANCE.items;
            if (!AppUtils.isListEmpty(items)) {
                items.get(0).initSDKInSubProcess();
            }
        }
    }

    /**
     * SDK init in main process after the policy was agreed.
     */
    private void initSDKInMainProcessWhenNeedOrDelay(boolean hasAgreed) {
        // With agreement, the first callback does its full main-process init and a background task
        // is queued on the IO executor.
        if (hasAgreed) {
            final ArrayList<ApplicationCallbacks> items = AppRegistry.Holder.INSTANCE.items;
            if (!AppUtils.isListEmpty(items)) {
                items.get(0).initSDKInMainProcess();
            }
            KExecutors.getIO().execute(new androidx.camera.core.processing.concurrent.BackgroundTaskRunnable(1));
        }
    }

    // 更新启动相关的数据
    private void updateStartUpData(Activity activity) {
        long cur_time = System.currentTimeMillis();
        LogHelpers.appendAndLogDebug(new StringBuilder("updateStartUpData mFirstResume = "), firstResume, TAG, null);
        // Example: with appStartTime 100000, a start at 125000 (25000 ms later) is skipped, while
        // one at 131000 refreshes the data.
        if ((firstResume) || ((cur_time - appStartTime) > 30000L)) {
            appStartTime = cur_time;
            // 获取今天
            Calendar calendar=Calendar.getInstance();//日历对象
            // Truncates to local midnight of today, so the query covers records from the start of
            // the current day.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE,0);
            calendar.set(Calendar.SECOND,0);
            calendar.set(Calendar.MILLISECOND,0);
            final long startTime = calendar.getTime().getTime();
            final Migration1To2 mig = ResourceDataBase.migration1To2;
            final EffectParamDao saveManager = ResourceDataBase.DatabaseHolder.instance.getEffectParamDao();
            // A weak reference lets the async query finish without keeping the activity alive.
            WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
            // The query runs on the io scheduler; results go to ZipFileFilter and errors to
            // StartupErrorHandler, both given the same DAO and activity reference.
            saveManager.queryByStartTime(startTime)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new ZipFileFilter(this, saveManager, activityWeakReference), new StartupErrorHandler(this, startTime, saveManager, activityWeakReference));
        } else {
            Logger.d(TAG, "in APP_START_INTERVAL", null);
        }

    }

    @Override
    public final void attachBaseContext(Context base) {
        // Stored under the same "app init" key that markTiming closes at the end of onCreate, so
        // the measured span covers attach through create.
        StartupTimer.timings.put("app init", System.currentTimeMillis());
        super.attachBaseContext(base);
    }

    @NonNull
    @Override
    public final CameraXConfig getCameraXConfig() {
        // Camera2 defaults, with CameraX logging limited to INFO and above.
        return CameraXConfig.Builder.fromConfig(Camera2Config.defaultConfig())
                .setMinimumLoggingLevel(Log.INFO)
                .build();
    }

    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.i(TAG, "onConfigurationChanged");
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        long tt = System.currentTimeMillis();
        com.blankj.utilcode.util.Utils.init(this);
        Logger.logLevel = 2;
        // The router is set up before the service lookups for the preview and dome modules below.
        initARouter();
        final String name = getPackageName();
        // 获取当前进程名
        String processName = "";
        // From API 28 the framework returns the process name directly; older versions scan the
        // running processes by pid, and the name stays empty when none matches, which makes
        // isMainProcess false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        } else {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses =
                    ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            if (runningAppProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
                    if (info.pid == android.os.Process.myPid()) {
                        processName = info.processName;
                        break;
                    }
                }
            }
        }
        // The main process is named exactly after the package; any other process of the app has a
        // different name.
        boolean isMainProcess = name.equals(processName);

        AppUtils.appContext = getApplicationContext();
        IComponentApplication previewApp = ARouterUtils.getServiceProvider(IComponentApplication.class, "/preview/PreviewApp");
        if (previewApp != null) {
            previewApp.init(this, isMainProcess);
        }
        IComponentApplication dome = ARouterUtils.getServiceProvider(IComponentApplication.class, "/dome/DomeApp");
        if (dome != null) {
            dome.init(this, isMainProcess);
        }
        SparseArray<DisplayMetricsInfo> metricsCache = DisplayMetricsCache.cache;
        // initDensity still at -1.0F marks screen adaptation as not yet initialized, so init runs
        // once and adaptation is then switched off.
        if (ScreenAdaptConfig.getInstance().initDensity == -1.0F) {
            ScreenAdaptConfig screenAdaptConfig = ScreenAdaptConfig.getInstance();
            AppUtils.logEnabled = true;
            screenAdaptConfig.init(this);
            screenAdaptConfig.adaptEnabled = false;
        }
        ConcurrentHashMap spInstances = SpUtils.instances;
        spUtils = SPGlobal.getNameSPUtils();
        GraySwitch.init();
        EntranceManager.init();
        // Read once for startup decisions; the callbacks read the flag again later.
        boolean hasAgreeProtocol = spUtils.sharedPreferences.getBoolean(SP_KEY_USER_AGREE_POLICY_STATE, false);
        KReportAgent.setHasAgreePolicy(hasAgreeProtocol);
        // The startup task and the first-callback SDK init run only in the main process.
        if (isMainProcess) {
            KExecutors.getIO().execute(new StartUpTaskRunnable(1));
            initSDKInMainProcessWhenNeed(hasAgreeProtocol);
        }
        // Errors that RxJava cannot deliver to a subscriber are logged here instead of being
        // rethrown to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(new UnhandledErrorLogger());
        final String channelName = AppUtils.getChannel(this);
        if (isMainProcess) {
            NetworkHolder.Holder.INSTANCE.channelName = channelName;
        }
        Logger.i(TAG, LogMessageBuilder.of("Channel = ", channelName, "; Official environment = ")
                .append(AppUtils.isOfficialEnvironment())
                .append("; isEnvProduct = true,isMainProcess = ").append(isMainProcess).toString());
        // Incremented in every process that runs onCreate, sub-processes included.
        int appStartCount = spUtils.sharedPreferences.getInt("app_start_count", 0);
        spUtils.putInt("app_start_count", ++appStartCount);
        // Registered only after spUtils is assigned, since onActivityStopped reads it.
        registerActivityLifecycleCallbacks(activityCallbacks);
        // Exactly one of these two branches can run, chosen by process type, and neither runs
        // without agreement.
        if(isMainProcess && hasAgreeProtocol){
            initSDKInMainProcessWhenNeedOrDelay(true);
        }
        if(!isMainProcess && hasAgreeProtocol){
            initSDKInSubProcessWhenNeed(true);
        }
        // Caught as Throwable so a failure in the render library cannot abort onCreate.
        try {
            RlLogUtil.setLogLevel(RlLogUtil.LOG_LEVEL_W);
        } catch (Throwable t) {
            // 这里做一下兼容
            t.printStackTrace();
        }
        RlLogUtil.registerLogCB("app-log", new RenderLogCallback());
        //初始化OkDownload
        if (OkDownloadProvider.context == null) {
            OkDownloadProvider.context = this;
        }
        StartupTimer.markTiming("app init", "app create end");
        // Marks application init as finished for code that checks this flag.
        AppGlobals.Holder.INSTANCE.ready = true;

    }

    private void initARouter(){
        // 初始化路由框架。
        StartupTimer.timings.put("ARouter_init", System.currentTimeMillis());
        // Guarded by RouterFacade.initialized, so a repeated call only records timing.
        if (!RouterFacade.initialized) {
            RouterLogger routerLogger = RouterCore.logger;
            RouterFacade.logger = routerLogger;
            routerLogger.info("ARouter::", "ARouter init start.");
            // Core router fields are set under the RouterCore class lock, and a main-looper
            // handler is created for it.
            synchronized (RouterCore.class) {
                RouterCore.context = this;
                RouteRegistry.init(this, RouterCore.executor);
                routerLogger.info("ARouter::", "ARouter init success!");
                RouterCore.initialized = true;
                RouterCore.handler = new Handler(Looper.getMainLooper());
            }
            RouterFacade.initialized = true;
            if (RouterFacade.initialized) {
                RouterFacade.getInstance();
                // The interceptor service is looked up by path only after the route registry is
                // initialized.
                RouterCore.interceptorService = (InterceptorService) RouterFacade.build("/arouter/service/interceptor").navigation();
            }
            routerLogger.info("ARouter::", "ARouter init over.");
        }
        StartupTimer.markTiming("ARouter_init", "end");
    }

}
