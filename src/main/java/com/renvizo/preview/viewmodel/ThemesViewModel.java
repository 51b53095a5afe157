/*
 * Loads the theme list and a theme's resources for a camera preview, and exposes the results
 * through LiveData. loadThemeList reads the database or starts a network refresh, under a
 * 2.6-second timeout that falls back to loadCachedThemes. When the database holds no server data,
 * loadCachedThemes first seeds built-in themes from an asset file; both paths end in
 * sortAndPostThemeList. loadThemeRes zips a border chain (CacheUtils, memory, local or remote)
 * with a theme fetch chain and reports combined progress into downloadLiveData through
 * updateDownloadProgress. syncToDB merges server or asset resource records into theme rows, and
 * onCleared disposes the subscriptions, removes the pending timeout and cancels downloads.
 */
package com.renvizo.preview.viewmodel;

import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.renvizo.base.basebean.Operation;
import com.renvizo.base.basebean.OperationsNew;
import com.renvizo.base.viewmodel.BaseViewModel;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.CacheUtils;
import com.renvizo.common.utils.FileUtils;
import com.renvizo.common.utils.NetworkUtils;
import com.renvizo.common.utils.SkinUtils;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.network.NetworkHolder;
import com.renvizo.preview.R;
import com.renvizo.preview.bean.BordBean;
import com.renvizo.preview.bean.IdsBean;
import com.renvizo.preview.bean.ResConfigBean;
import com.renvizo.preview.bean.SimpleEffectContentItem;
import com.renvizo.preview.bean.TextBean;
import com.renvizo.preview.bean.ThemeDownloadBean;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.CameraConfigEntity;
import com.renvizo.preview.db.entity.PreviousThemeEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.event.SwitchThemeEvent;
import com.renvizo.preview.service.ThemeService;
import com.renvizo.preview.utils.BorderLoadHelper;
import com.renvizo.preview.utils.LocalBorderSource;
import com.renvizo.preview.utils.RemoteBorderMapper;
import com.renvizo.preview.utils.ThemeOperationHelper;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import catalog.ResourceCatalog;
import resourcedao.FittingCustomParamsDao;
import download.DownloadCallback;
import download.FittingTask;
import logging.AppLogger;
import logging.LogHelper;
import refresh.RefreshLimiter;
import resource.DeviceInfo;
import resource.DeviceInfoComparator;

public class ThemesViewModel extends BaseViewModel {

    private static final String TAG = "ThemesViewModel";

    /**
     * Holds the subscriptions made by loadThemeListFromDb (including its nested device-list
     * requests) and by loadThemeRes, so onCleared can dispose them together.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Receives the theme list, sorted or not, from sortAndPostThemeList; postValue is used there
     * because the callers run on io threads.
     */
    public final MutableLiveData<List<ThemeEntity>> themeListLiveData = new MutableLiveData<>();
    public final MutableLiveData<String> messageLiveData = new MutableLiveData<>();
    /**
     * Parses each resource's red-dot online time in syncToDB into epoch milliseconds; a string
     * that does not match this pattern throws, and the time is then left unchanged.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Emits a theme's overall ThemeDownloadBean on each progress update, on success (status 2) and
     * on failure (status 0).
     */
    public final MutableLiveData<ThemeDownloadBean> downloadLiveData = new MutableLiveData<>();
    /**
     * Theme keys with a running task; loadThemeRes returns early for a key present here, and
     * onCleared cancels each task in it.
     */
    public final ConcurrentHashMap<String, FittingTask> downloadingMap = new ConcurrentHashMap<>();
    /**
     * Built from themeService; loadThemeRes uses its bordCacheMap as the in-memory border cache
     * and passes the helper to the local and remote border sources.
     */
    public final BorderLoadHelper borderLoadHelper;
    /**
     * Copied into borderLoadHelper on each loadThemeRes call and made part of the border cache
     * key, so results for true and false are cached separately.
     */
    public boolean enableBorderFit = true;
    /**
     * Carries the list-load timeout, which is cancelled with removeCallbacksAndMessages(null);
     * that call also drops anything else posted here. The no-argument constructor binds it to the
     * looper of the thread that builds the view model.
     */
    public final Handler mainHandler = new Handler();
    /**
     * Used in syncToDB to parse each resource's config JSON.
     */
    public final Gson gson = new Gson();
    /**
     * Theme key to a map of resource key to progress bean; updateDownloadProgress sums the theme's
     * own entry and one entry per border (or "no-border").
     */
    public final HashMap<String, Map<String, ThemeDownloadBean>> themeBorderMap = new HashMap<>();
    /**
     * Theme key to the overall bean that observers receive; getDownloadBean fills it lazily.
     */
    public final HashMap<String, ThemeDownloadBean> downloadBeanMap = new HashMap<>();
    /**
     * Theme key to a ready switch event; when one is present, loadThemeRes reuses it instead of
     * building the fetch chain.
     */
    public final HashMap<String, SwitchThemeEvent> switchEventMap = new HashMap<>();
    /**
     * Selects the device-list query over the theme-list query in both load paths, and is required
     * for sorting in sortAndPostThemeList.
     */
    public boolean useDeviceList;
    /**
     * Passed as the second argument of trySetFrequentUse in syncToDB when the film skin is off.
     */
    public boolean frequentUseEnabled;
    /** What the sheet was opened for: a photo (else a video), by a new user, as the camera's filter page. */
    public boolean isPictureMode;
    public boolean isNewUser;
    public boolean isFilterPage;
    /** Float-view, gif and live-photo switches the oversea filter sheet sets as it opens. */
    public boolean floatView;
    public com.renvizo.preview.utils.FloatViewController floatViewController;
    public boolean gifSwitch;
    public boolean livePhotoFloatSwitch;
    /**
     * Latest full theme list from queryThemeList; it is refreshed when loadThemeListFromDb takes
     * its cache branch or when loadCachedThemes syncs the asset themes.
     */
    public List<ThemeEntity> cachedThemeList = new ArrayList<>();
    /**
     * Package-level preferences that hold the has_sort_device and has_transfer_20_data flags read
     * in this class.
     */
    public final SpUtils packageSpUtils;
    /**
     * Shared with borderLoadHelper; it supplies the device-list request and, through the helper,
     * the device-detail requests.
     */
    public final ThemeService themeService = NetworkHolder.Holder.INSTANCE.getService(ThemeService.class);

    /**
     * themeService is already set by its field initialiser when this body runs, so
     * borderLoadHelper can be built from it.
     */
    public ThemesViewModel() {
        new MutableLiveData<>();
        new MutableLiveData<>();
        new MutableLiveData<>();
        borderLoadHelper = new BorderLoadHelper(themeService);
        packageSpUtils = SPGlobal.getPackageSPUtils();
    }

    /**
     * Gson mapping for the built-in asset file read in loadCachedThemes: its "data" array becomes
     * the DeviceInfo list passed to syncToDB.
     */
    public static class ResourceListConfig {
        @SerializedName("data")
        List<DeviceInfo> mResourceBeans;
    }

    /**
     * Gson mapping of an "effectParam" field to a SimpleEffectContentItem.
     */
    public static class ParamBean implements Serializable {
        @SerializedName("effectParam")
        private SimpleEffectContentItem mEffectParam;

        public final SimpleEffectContentItem getEffectParam() {
            return mEffectParam;
        }
    }

    /**
     * Shows the list from the database or from a network refresh, and falls back to cached or
     * built-in themes when offline or when nothing cancels the timeout within 2600 ms.
     */
    public final void loadThemeList() {
        if (!NetworkUtils.isNetworkConnected()) {
            AppLogger.info(TAG, "Network unConnect load cache data");
            loadCachedThemes();
            return;
        }

        // Drops any timeout left from an earlier call, so at most one fallback is pending per
        // load.
        mainHandler.removeCallbacksAndMessages(null);
        // The cache branch of loadThemeListFromDb cancels this; if it still runs after 2.6 s, the
        // user sees a toast and the cached list is loaded.
        mainHandler.postDelayed(() -> {
            // 更新列表超时，改用本地缓存数据
            ToastUtils.show(AppUtils.getApplication().getResources().getString(R.string.preview_timeout), Toast.LENGTH_SHORT);
            loadCachedThemes();
            AppLogger.warn(TAG, "Network timeout load cache data", null);
        }, 2600L);

        // Called after the timeout is posted, because its cache branch cancels the timeout; in the
        // reverse order that cancellation could run first and leave the timeout live.
        loadThemeListFromDb();
    }

    /**
     * Static helper that takes the view model explicitly. Sorting needs both device-list mode and
     * the stored has_sort_device flag (default false), and it reorders the caller's list in place,
     * so the list passed in is the one observers receive.
     */
    public static void sortAndPostThemeList(ThemesViewModel viewModel, List<ThemeEntity> themeList) {
        // 需要时先排序，再发布主题列表
        if (viewModel.useDeviceList && viewModel.packageSpUtils.preferences.getBoolean("has_sort_device", false)) {
            Collections.sort(themeList, new ThemeSortComparator());
        }
        // postValue lets this run from the io threads used by both load paths.
        viewModel.themeListLiveData.postValue(themeList);
    }

    /**
     * Stores one resource's progress, then recomputes the theme total by summing mProgress *
     * mRatio / 100 over all entries with integer division. Example: the theme entry at 50% with
     * ratio 60 and a border at 100% with ratio 40 give 30 + 40 = 70.
     */
    public static void updateDownloadProgress(ThemesViewModel viewModel, String themeKey, String resKey, int progress) {
        Map<String, ThemeDownloadBean> progressMap = viewModel.themeBorderMap.get(themeKey);
        // Nothing is reported for a theme whose progress map loadThemeRes never set up.
        if (progressMap != null) {
            ThemeDownloadBean themeBean = viewModel.getDownloadBean(themeKey);
            int downloadStatus = themeBean.mDownloadStatus;
            // Beans in status 2 (set on success) or 0 (set on failure) are left alone, so a late
            // progress callback does not change a settled bean.
            if (downloadStatus != 2 && downloadStatus != 0) {
                ThemeDownloadBean resBean = progressMap.get(resKey);
                int totalProgress = 0;
                // If resKey has no entry, the sum is skipped and the bean is posted with progress
                // 0.
                if (resBean != null) {
                    resBean.mProgress = progress;
                    // 按各资源所占比例累加总进度
                    for (Map.Entry<String, ThemeDownloadBean> entry : progressMap.entrySet()) {
                        ThemeDownloadBean value = entry.getValue();
                        totalProgress += value.mProgress * value.mRatio / 100;
                    }
                }
                themeBean.mProgress = totalProgress;
                viewModel.downloadLiveData.postValue(themeBean);
            }
        }
    }

    /**
     * Chooses the fetch source by theme kind: ComposeThemeSource emits compose themes, which
     * ComposeThemeFetchFunction then expands, and ThemeFetchSource emits all others. Both receive
     * the bean and the callback for progress and errors.
     */
    public final Observable<ThemeEntity> createFetchObservable(ThemeEntity themeEntity, ThemeDownloadBean downloadBean,
            DownloadCallback callback) {
        if (themeEntity.isComposeTheme()) {
            AppLogger.debug(TAG, "createFetchComposeTheme", null);
            return Observable.create(new ComposeThemeSource(themeEntity))
                    .flatMap(new ComposeThemeFetchFunction(this, themeEntity, downloadBean, callback));
        }
        return Observable.create(new ThemeFetchSource(this, themeEntity, downloadBean, callback));
    }

    /**
     * Returns the stored overall bean for a key, creating and storing one on first use, so every
     * caller for a key shares the same object.
     */
    public final ThemeDownloadBean getDownloadBean(String themeKey) {
        ThemeDownloadBean bean = downloadBeanMap.get(themeKey);
        if (bean == null) {
            bean = new ThemeDownloadBean(themeKey, 0, 100);
            downloadBeanMap.put(themeKey, bean);
        }
        return bean;
    }

    /**
     * Fire-and-forget load on an io thread: it uses the database list when that list holds any
     * non-built-in theme, and otherwise first re-seeds the built-in themes from the bundled asset
     * file.
     */
    public final void loadCachedThemes() {
        Single.create((SingleOnSubscribe<Object>) emitter -> {
                    // Stays false for an empty table too, which sends that case to the asset path.
                    boolean hasServerData = false;

                    FittingCustomParamsDao dao = ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao();
                    List<ThemeEntity> dbThemeList = dao.queryThemeList();
                    // 检查数据库中是否全部为内置资源
                    for (ThemeEntity entity : dbThemeList) {
                        if (!entity.isBuiltIn()) {
                            hasServerData = true;
                            break;
                        }
                    }

                    // 没有拿到数据库服务端数据的时候再去加载本地的数据保证内置资源可用
                    if (!hasServerData) {
                        FittingCustomParamsDao localDao = ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao();
                        // Reads new_resource/dome_effect.txt from assets; its JSON has the
                        // ResourceListConfig shape.
                        String json = FileUtils.readAssetText("new_resource" + File.separator + "dome_effect.txt");
                        ResourceListConfig resourceListConfig = new Gson().fromJson(json, ResourceListConfig.class);
                        List<ThemeEntity> localThemeList;
                        if (resourceListConfig != null && resourceListConfig.mResourceBeans != null) {
                            // Merges the asset records into the existing rows as built-in
                            // (isBuiltIn true), then re-reads the list so it includes the new
                            // rows.
                            syncToDB(localDao.queryAllThemes(), resourceListConfig.mResourceBeans, true);
                            localThemeList = localDao.queryThemeList();
                            this.cachedThemeList = localThemeList;
                        } else {
                            localThemeList = null;
                        }
                        // An asset that fails to parse, or yields no rows, leaves the original
                        // database list in place.
                        if (!AppUtils.isEmpty(localThemeList)) {
                            dbThemeList = localThemeList;
                        }
                    }
                    LogHelper.logBoolean("hasServerData = ", hasServerData, TAG, null);
                    // The device list replaces the theme list only when server data exists; a
                    // built-in-only table is always shown through queryThemeList.
                    if (this.useDeviceList && hasServerData){
                        dbThemeList = dao.queryDeviceList();
                    }
                    sortAndPostThemeList(this, dbThemeList);
                }).subscribeOn(Schedulers.io())
                .subscribe();
    }

    // 根据 useDeviceList 选择数据库的查询方法
    public final void loadThemeListFromDb() {
        // For each list the observed query emits, the method either reuses it (when it is
        // non-empty and the limiter forbids a refresh) or starts a server device-list request
        // whose consumers take over.
        FittingCustomParamsDao dao = ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao();
        Disposable disposable = (useDeviceList ? dao.observeDeviceList() : dao.observeThemeList())
                .subscribeOn(Schedulers.io())
                .subscribe(themeList -> {
                    // The limiter is asked with "type_theme_list" as both type and key on every
                    // call, so all list loads share one limiter entry.
                    if (!AppUtils.isEmpty(themeList)
                            && !RefreshLimiter.Holder.INSTANCE.canRefresh("type_theme_list", "type_theme_list")) {
                        AppLogger.info(TAG, "use cache list");
                        // Cancels the timeout posted by loadThemeList, since a list is now
                        // available.
                        mainHandler.removeCallbacksAndMessages(null);
                        // cachedThemeList always holds the full theme list, even when the device
                        // list is what gets posted.
                        cachedThemeList = dao.queryThemeList();
                        sortAndPostThemeList(this, themeList);
                    } else {
                        AppLogger.info(TAG, "refresh list");
                        FittingCustomParamsDao localDao = ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao();
                        // Both an empty list and an allowed refresh lead here;
                        // DeviceListSuccessConsumer receives this view model and a DAO, while
                        // DeviceListErrorConsumer receives only this view model.
                        Disposable deviceListRequest = themeService.requestDeviceList()
                                .subscribeOn(Schedulers.io()).subscribe(new DeviceListSuccessConsumer(this, localDao),
                                new DeviceListErrorConsumer(this));
                        disposables.add(deviceListRequest);
                    }
                },new ThemeListErrorConsumer());
        disposables.add(disposable);
    }

    /**
     * Prepares one theme for use: it loads the border list and the theme resources concurrently,
     * tracks combined progress, and finally posts the theme's bean as ready (2) or failed (0).
     * bindTypeNum selects the border type version, and shouldUseOldBackground keeps built-in
     * themes off the forced local border path.
     */
    public final void loadThemeRes(ThemeEntity themeEntity, boolean hasUpdate, int bindAdapterType, boolean isDismissAfterApply, boolean shouldUseOldBackground, int bindTypeNum) {
        AppLogger.info(TAG, "loadThemeRes");
        String themKey = themeEntity.getKey();
        if (TextUtils.isEmpty(themKey)) {
            AppLogger.info(TAG, "loadThemeRes the key is null!");
            return;
        }

        if (downloadingMap.containsKey(themKey)) {
            // 如果正在下载或解压就不要重复下载
            androidx.paging.AppHelpers.logDebug("loadThemeRes theme is already downloading key = ", themKey, TAG);
            return;
        }
        // Reads the existing bean without creating one, unlike getDownloadBean.
        ThemeDownloadBean downloadBean = downloadBeanMap.get(themKey);
        if (downloadBean != null && downloadBean.mDownloadStatus == 1) {
            // 如果正在下载就不要重复下载
            androidx.paging.AppHelpers.logDebug("loadThemeRes theme is already downloading (status) key = ", themKey, TAG);
            return;
        }
        // The theme's own entry is created with 60; border entries added later use 40 in total (40
        // split across the borders, or all 40 for the placeholder). The map is created once per
        // theme key and reused on later calls.
        if(themeBorderMap.get(themKey) == null){
            // A concurrent map, because the border chain adds entries to it from an io thread.
            Map<String, ThemeDownloadBean> innerMap = new ConcurrentHashMap<>();
            innerMap.put(themKey, new ThemeDownloadBean(themKey, 0, 60));
            themeBorderMap.put(themKey, innerMap);
        }

        // Resets the shared overall bean for this run: adapter type, dismiss flag, extra data and
        // the update flag passed in.
        ThemeDownloadBean themeDownloadBean = getDownloadBean(themKey);
        themeDownloadBean.mBindAdapterType = bindAdapterType;
        themeDownloadBean.mDismissAfterApply = isDismissAfterApply;
        themeDownloadBean.resetExtraData();
        themeDownloadBean.setHasUpdate(hasUpdate);

        //获取边框字段的列表：依次查 CacheUtils 缓存、内存缓存，最后从本地或网络加载
        borderLoadHelper.enableBorderFit = enableBorderFit;
        String deviceId = themeEntity.getId();
        // Example: device id "123", bindTypeNum 2 and fitting on give the key "123_2_true".
        String cacheKey = deviceId + "_" + bindTypeNum + "_" + borderLoadHelper.enableBorderFit;
        BordBean cacheBean = (BordBean) CacheUtils.INSTANCE.get("border_bean_cache", cacheKey);
        HashMap bordCacheMap = borderLoadHelper.bordCacheMap;
        Observable bordBeanObservable;
        // A persistent-cache hit counts only if it has a fit-type list and was stored for the same
        // bindTypeNum; it is then copied into the memory cache.
        if (cacheBean != null && cacheBean.mFitTypeEntityList != null && cacheBean.isTypeNewVersion == bindTypeNum) {
            androidx.paging.AppHelpers.logDebug("loadFitListById: Hit CacheUtils cache for deviceId = ", deviceId, "BorderLoadHelper");
            cacheBean.mThemeEntity = themeEntity;
            cacheBean.isTypeNewVersion = bindTypeNum;
            bordCacheMap.put(cacheKey, cacheBean);
            bordBeanObservable = Observable.just(cacheBean);
        } else {
            // Second tier: the helper's in-memory map, checked for the same list and version.
            BordBean memoryBean = (BordBean) bordCacheMap.get(cacheKey);
            boolean memoryCacheEmpty = true;
            if (memoryBean != null && memoryBean.mFitTypeEntityList != null
                    && memoryBean.isTypeNewVersion == bindTypeNum) {
                memoryCacheEmpty = false;
            }
            androidx.paging.AppHelpers.logDebug("loadFitListById: CacheUtils miss, check mBordCacheMap, empty = ", memoryCacheEmpty,
                    "BorderLoadHelper");
            if (!memoryCacheEmpty) {
                memoryBean.mThemeEntity = themeEntity;
                memoryBean.isTypeNewVersion = bindTypeNum;
                bordBeanObservable = Observable.just(memoryBean);
            } else {
                // Example refresh key for the limiter: "123_border_list2".
                String refreshKey = deviceId + "_border_list" + bindTypeNum;
                AppLogger.info("BorderLoadHelper", "loadFitListById: All cache miss, start loading for deviceId = " + deviceId);
                // Three cases read borders locally: no network, a built-in theme unless the old
                // background is requested, or the limiter refusing a refresh for this device and
                // type.
                if (!NetworkUtils.isNetworkConnected()) {
                    AppLogger.info("BorderLoadHelper", "Network unConnect load cache data");
                    bordBeanObservable = Observable.create(new LocalBorderSource(borderLoadHelper, deviceId, bindTypeNum));
                } else if (themeEntity.isBuiltIn() && !shouldUseOldBackground) {
                    AppLogger.info("BorderLoadHelper", "builtIn theme key = " + themeEntity.getKey() + " load cache data");
                    bordBeanObservable = Observable.create(new LocalBorderSource(borderLoadHelper, deviceId, bindTypeNum));
                } else if (!RefreshLimiter.Holder.INSTANCE.canRefresh("type_border_list", refreshKey)) {
                    AppLogger.info("BorderLoadHelper", "can not refresh");
                    bordBeanObservable = Observable.create(new LocalBorderSource(borderLoadHelper, deviceId, bindTypeNum));
                } else {
                    // In every other case the device detail is requested and mapped by
                    // RemoteBorderMapper, which receives both the refresh key and the cache key.
                    bordBeanObservable = borderLoadHelper.themeService.requestDeviceDetail(deviceId, bindTypeNum)
                            .subscribeOn(Schedulers.io())
                            .map(new RemoteBorderMapper(borderLoadHelper, refreshKey, themeEntity, deviceId,
                                    bindTypeNum, cacheKey));
                }
            }
        }

        // Turns the border bean into the list of borders to apply, downloading any that need an
        // update; this chain emits once that list is ready.
        Observable<List<BorderEntity>> borderObservable = bordBeanObservable
                .flatMap(new Function<BordBean, Observable<List<BorderEntity>>>() {
                    @Override
                    public Observable<List<BorderEntity>> apply(BordBean bordBean) throws Exception {
                        List<BorderEntity> fitList = bordBean.mResourceEntityList;
                        List<IdsBean> selectFitList = themeEntity.getSelectFitListMask();
                        // This local shadows the downloadBeanMap field: it is the theme's
                        // per-resource progress map from themeBorderMap.
                        Map<String, ThemeDownloadBean> downloadBeanMap = themeBorderMap.get(themKey);
                        Map<String, List<BorderEntity>> retMap = bordBean.mFitMap;
                        // 边框列表、选中列表或进度表为空时，使用无边框占位
                        if (AppUtils.isEmpty(fitList) || retMap == null || retMap.isEmpty() || (downloadBeanMap == null) || AppUtils.isEmpty(selectFitList)) {
                            cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder("themeEntity no border key = "), themeEntity.key,
                                    TAG);
                            // Skipped when the progress map is missing; updateDownloadProgress
                            // below then also does nothing.
                            if (downloadBeanMap != null){
                                // The placeholder takes the whole 40 share and is reported at 100,
                                // so it contributes 40 on top of the theme entry's part.
                                downloadBeanMap.put("no-border", new ThemeDownloadBean("no-border", 0, 40));
                            }
                            updateDownloadProgress(ThemesViewModel.this, themKey, "no-border", 100);
                            BorderEntity borderEntity = new BorderEntity();
                            // "-1001" is the id of the no-border placeholder, which is emitted as
                            // the only element.
                            borderEntity.setId("-1001");
                            themeDownloadBean.mBordBean = bordBean;
                            List<BorderEntity> selectFilterList = new ArrayList<>();
                            selectFilterList.add(borderEntity);
                            return Observable.just(selectFilterList);
                        } else {
                            // === 红点检测逻辑 ===
                            Map<String, BorderEntity> redDotMap = new HashMap<>();

                            // 遍历每个边框类型，找到开启红点的边框中最大的一个
                            for (Map.Entry<String, List<BorderEntity>> entry : retMap.entrySet()) {
                                String key = entry.getKey();
                                List<BorderEntity> borderList = entry.getValue();
                                 // Works on a copy, so removing entries leaves the lists in the
                                 // bean's fit map unchanged.
                                 List<BorderEntity> copyDates = new ArrayList<>(borderList);

                                // Iterates backward so that remove(i) does not shift indexes still
                                // to be visited.
                                for (int i = copyDates.size() - 1; i >= 0; i--) {
                                    if (!copyDates.get(i).isEnableRedDot()) {
                                        copyDates.remove(i);
                                    }
                                }
                                if (copyDates.size() > 0) {
                                    // For each group, keeps the red-dot border that
                                    // BorderRedDotComparator ranks greatest; groups without
                                    // red-dot borders get no entry.
                                    BorderEntity latestBorder = Collections.max(copyDates, new BorderRedDotComparator());
                                    redDotMap.put(key, latestBorder);
                                }
                            }
                            AppLogger.debug(TAG, "match retMap.size = " + redDotMap.size(), null);
                            // 将红点信息保存到 ThemeDownloadBean 中
                            themeDownloadBean.mRedDotMapForTypeList = redDotMap;
                            // === 红点检测逻辑 结束 ===

                            themeDownloadBean.mBordBean = bordBean;
                            // 过滤出选中的边框列表
                            List<BorderEntity> downloadList = new ArrayList<>();
                            // Holds the selected resource ids for constant-time lookup across all
                            // groups.
                            Set<String> selectFilterIdSet = new HashSet<>();
                            for (IdsBean idsBean : selectFitList) {
                                selectFilterIdSet.add(idsBean.getResId());
                            }
                            AppLogger.debug(TAG, "selectFitList = " + selectFitList, null);
                            // 遍历边框组，找到与selectFilterIdSet匹配的边框
                            for (Map.Entry<String, List<BorderEntity>> entry : retMap.entrySet()) {
                                List<BorderEntity> borderEntitiesInGroup = entry.getValue();
                                if (borderEntitiesInGroup == null) {
                                    continue;
                                }

                                // Only the first matching border in each group is taken, so the
                                // download list holds at most one border per group.
                                for (BorderEntity borderEntity : borderEntitiesInGroup) {
                                    if (selectFilterIdSet.contains(borderEntity.getId())) {
                                        downloadList.add(borderEntity);
                                        AppLogger.debug(TAG, "select entity key = " + borderEntity.getKey(), null);
                                        break; // 在当前组中找到匹配的即可，进入下一组
                                    }
                                }
                            }

                            List<Observable<BorderEntity>> downloadObservables = new ArrayList<>();
                            for (BorderEntity entity : downloadList) {
                                String entityKey = entity.getKey();
                                // Each selected border gets 40 / count with integer division; for
                                // example, 3 borders get 13 each.
                                downloadBeanMap.put(entityKey,
                                        new ThemeDownloadBean(entityKey, 0, 40 / downloadList.size()));

                                Observable<BorderEntity> sourceObservable;
                                // A border that needs an update marks the whole theme as updated
                                // and downloads on an io thread, reporting progress under its own
                                // key; the others pass through as they are.
                                if (entity.needUpdate()) {
                                    // 发现边框需要更新
                                    themeDownloadBean.setHasUpdate(true);
                                    ThemeDownloadKeyCallback downloadCallback =  new ThemeDownloadKeyCallback(ThemesViewModel.this, entityKey);
                                    sourceObservable = Observable.create(
                                            new BorderUpdateSource(ThemesViewModel.this, entity, entityKey, downloadCallback)
                                    ).subscribeOn(Schedulers.io());
                                } else {
                                    sourceObservable = Observable.just(entity);
                                }
                                downloadObservables.add(sourceObservable);
                            }

                            // With no selected borders the empty list is emitted at once; zip over
                            // an empty source list completes without emitting, which would leave
                            // the outer zip with no border item.
                            if (downloadObservables.isEmpty()) {
                                return Observable.just(downloadList);
                            }

                            // Emits once every border source has emitted; BorderZipFunction builds
                            // the result from downloadList.
                            return Observable.zip(downloadObservables,
                                    new BorderZipFunction(downloadList));
                        }
                    }
                }).subscribeOn(Schedulers.io());

        // 2、构建主题获取链 ：从资源中获取主题信息、构建主题切换事件
        SwitchThemeEvent event = switchEventMap.get(themKey);
        Observable<SwitchThemeEvent> fetchObservable;
        if (event != null) {
            fetchObservable = Observable.just(event);
        } else {
            themeEntity.getEffectPath();
            // Progress for any resource id is folded into the theme's total; an error marks the
            // bean failed (0) and posts it.
            fetchObservable = createFetchObservable(themeEntity, themeDownloadBean, new DownloadCallback() {
                            @Override
                            public void onProgress(int progress, String resId) {
                                updateDownloadProgress(ThemesViewModel.this, themKey, resId, progress);
                            }

                            @Override
                            public void onError(String error, Throwable e) {
                                themeDownloadBean.setDownloadStatus(0);
                                downloadLiveData.postValue(themeDownloadBean);
                            }

                            @Override
                            public void onFinish(String themeKey) {
                            }
                        })
                                .map(new Function<ThemeEntity, SwitchThemeEvent>() {
                                    @Override
                                    public SwitchThemeEvent apply(ThemeEntity fetchedTheme) throws Exception {
                                        AppLogger.debug(TAG, "apply result", null);
                                        String themeKey = themeEntity.getKey();
                                        CameraConfigEntity cameraConfigEntity = themeEntity.getCameraConfigEntity();

                                        ThemeDownloadBean downloadBean = getDownloadBean(themeKey);
                                        List<BorderEntity> selectFilterList = new ArrayList<>();

                                        SwitchThemeEvent switchEvent = new SwitchThemeEvent(themeKey, themeKey,
                                                themeEntity.getInstallPath(), selectFilterList);
                                        switchEvent.putEffect("effect", themeEntity.getRenderPath());
                                        // Video, thumbnail and background-music effects are added
                                        // only when a shoot effect path exists.
                                        if (cameraConfigEntity.getShootEffectPath() != null) {
                                            switchEvent.putEffect("effect_video", cameraConfigEntity.getShootEffectPath());
                                            switchEvent.putEffect("effect_thumbnail", cameraConfigEntity.getThumbnailEffectPath());
                                            switchEvent.putEffect("effect_background_music", cameraConfigEntity.getAudioPath());
                                        }
                                        switchEvent.themeEntity = themeEntity;
                                        downloadBean.mDownloadStatus = 2;
                                        downloadBean.mSwitchThemeEvent = switchEvent;
                                        return switchEvent;
                                    }
                                }).subscribeOn(Schedulers.io());
        }

        // 3、合并结果并处理
        Disposable disposable = Observable.zip(borderObservable, fetchObservable,
                new ThemeZipFunction())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(switchEvent -> { // 成功回调
                            // Runs on the main thread, so setValue can deliver the ready bean
                            // directly.
                            AppLogger.debug(TAG, "loadThemeRes  ready key = " + themeEntity.getKey(), null);
                            themeDownloadBean.setDownloadStatus(2);
                            downloadLiveData.setValue(themeDownloadBean);
                        },
                        throwable -> { // 失败回调
                            // A failure in either chain ends here; status 0 does not trip the
                            // status-1 guard, so a later loadThemeRes call for this key can
                            // proceed.
                            AppLogger.error(TAG, "loadThemeRes error", throwable);
                            themeDownloadBean.setDownloadStatus(0);
                            downloadLiveData.postValue(themeDownloadBean);
                        });

        disposables.add(disposable);
    }

    /**
     * Disposing first stops the tracked chains; then the pending timeout is removed and each
     * running download task is cancelled.
     */
    @Override
    public final void onCleared() {
        super.onCleared();
        disposables.dispose();
        mainHandler.removeCallbacksAndMessages(null);
        for (Map.Entry<String, FittingTask> entry : downloadingMap.entrySet()) {
            FittingTask task = entry.getValue();
            if (task != null) {
                task.cancel();
            }
        }
    }

    // 同步数据到数据库中
    public final void syncToDB(List<ThemeEntity> entityList, List<DeviceInfo> resources,boolean isBuiltIn) {
        // Flattens the resources into sorted top-level entries followed by container children,
        // reads old positions once, and lets ResourceCatalog.merge call back to convert, delete
        // and insert theme rows. The passed list itself is sorted and extended.
        FittingCustomParamsDao dao = ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao();

        // 排序
        if (resources != null && resources.size() > 1) {
            resources.sort(new DeviceInfoComparator());
        }
        List<DeviceInfo> subResourceLists = new ArrayList<>();
        Map<String, List<DeviceInfo>> subResourceMap = new HashMap<>();
        // A top-level entry without a sort index gets its position after sorting; for example, the
        // third entry gets 2.
        for (int index = 0;index < resources.size();index++) {
            DeviceInfo resourceParent = resources.get(index);
            if (!resourceParent.hasSortIndex()){
                resourceParent.setSortIndex(index);
            }
            //判断是否是容器
            if (resourceParent.isContainer()){
                List<DeviceInfo> subResourceList = resourceParent.getSubResourceList();
                if (!AppUtils.isEmpty(subResourceList)) {
                    subResourceLists.addAll(subResourceList);
                    subResourceMap.put(resourceParent.getKey(), subResourceList);
                    // Children are numbered from 0 within their container and linked to it by
                    // parent key; the container's key maps to its child list for the compose-theme
                    // rows below.
                    int insideIndex = 0;
                    for (DeviceInfo resource : subResourceList) {
                        AppLogger.debug(TAG, "subResourceLists key " + resource.getKey() +
                                " getSwitchIcon = " + resource.getSwitchIcon(), null);
                        resource.setSortIndex(insideIndex);
                        resource.setParentKey(resourceParent.getKey());
                        insideIndex++;
                    }
                }
            }
        }
        // Children are appended after all top-level entries, so the merge sees parents and
        // children in one list.
        resources.addAll(subResourceLists);

        Map<String, PreviousThemeEntity> previousMap = new HashMap<>();
        SpUtils spUtils = packageSpUtils;
        // The has_transfer_20_data flag limits the old-position read to the first sync; the flag
        // is saved before the merge runs.
        boolean hasTransfer = spUtils.preferences.getBoolean("has_transfer_20_data", false);
        // 尚未迁移旧版数据时，读取旧主题的位置信息
        if (!hasTransfer) {
            List<PreviousThemeEntity> localData = ResourceDataBase.DatabaseHolder.instance.getFitTypeDao().getAllPreviousThemes();
            if (!AppUtils.isEmpty(localData)){
                for (PreviousThemeEntity entity : localData) {
                    String key = entity.getKey();
                    if (key == null){
                        continue;
                    }
                    previousMap.put(key, entity);
                }
            }
            spUtils.putBoolean("has_transfer_20_data", true);
        }

        // convertBean2Entity treats a null old entity as a new row; deleting and inserting go
        // through the DAO below.
        ResourceCatalog.merge(resources, entityList, new ResourceCatalog.ConvertCallback() {
            @Override
            public Object convertBean2Entity(Object bean, Object oldEntity) {
                DeviceInfo resourceBean = (DeviceInfo) bean;

                ThemeEntity entity = (ThemeEntity) oldEntity;

                // 新添加的数据
                if (entity == null) {
                    entity = new ThemeEntity();
                    // New rows start at client position 10001 unless the migration below assigns
                    // an old one.
                    entity.setClientPos(10001);
                }

                entity.setBuiltIn(isBuiltIn ? 1 : 0);

                // md5 与本地一致时将下载标记为已完成
                if (resourceBean.getMd5() != null && resourceBean.getMd5().equals(entity.getLocalMd5())) {
                    // This check runs before md5 is overwritten below, so the match is against the
                    // row's previous local md5.
                    entity.setDownloadStatus(2);
                }

                entity.md5 = resourceBean.getMd5();
                entity.id = resourceBean.getId();
                entity.iconUrl = resourceBean.getIconUrl();
                entity.key = resourceBean.getKey();
                entity.name = resourceBean.getName();

                // The server position is always stored in mServerPosition; only mPosition depends
                // on the skin mode.
                entity.mServerPosition = resourceBean.getPosition();
                if (SkinUtils.isFilmSkinEnabled()) {
                    int localFrequentUse = entity.getFrequentUse();
                    // 本地常用状态为 0 时保留本地 position
                    if (localFrequentUse == 0) {
                        String key = resourceBean.getKey();

                        AppLogger.info(TAG,
                            "syncToDB: 保留已收藏滤镜 position, key=" + key +
                            ", localPosition=" + entity.mPosition +
                            ", serverPosition=" + resourceBean.getPosition());
                    } else {
                        // 否则使用服务端position
                        entity.mPosition = resourceBean.getPosition();
                    }
                } else {
                    // 非电影皮肤模式，使用服务端position
                    entity.mPosition = resourceBean.getPosition();
                }
                entity.authorNickname = resourceBean.getAuthorNickname();
                entity.filterHighlights = resourceBean.getFilterHighlights(); // 亮点
                entity.filmStyleImage = resourceBean.getFilmStyleImage(); // 底图
                entity.echoIcon = resourceBean.getEchoIcon(); // icon
                entity.setThemeType(resourceBean.isNewMaterial() ? 1 : 0);
                entity.mDetailUrl = resourceBean.getDetailUrl();
                entity.setH5Content(resourceBean.getH5Content());
                entity.setHeadPictureUrl(resourceBean.getHeadPictureUrl());

                entity.setParentKey(resourceBean.getParentKey());
                entity.setResourceType(resourceBean.getResourceType());
                entity.setSwitchIcon(resourceBean.getSwitchIcon());

                if (entity.isComposeTheme()){
                    List<DeviceInfo> sourceSubList = subResourceMap.get(entity.getKey());
                    List<IdsBean> subEntityList = new ArrayList<>();
                    if (sourceSubList != null){
                        for (DeviceInfo resourceInside : sourceSubList) {
                            IdsBean idsBean = new IdsBean();
                            idsBean.setResId(resourceInside.getId());
                            idsBean.setResKey(resourceInside.getKey());
                            subEntityList.add(idsBean);
                        }
                        entity.setSubFilterList(subEntityList);
                    }
                }

                // With the film skin on, a frequent-use value of -1 becomes 1 and any other local
                // value stays; with it off, the server value is applied, with frequentUseEnabled
                // as the second argument.
                if (SkinUtils.isFilmSkinEnabled()) {
                    if (entity.getFrequentUse() == -1) {
                        entity.setFrequentUse(1);
                    }
                } else {
                    if (frequentUseEnabled) {
                        entity.trySetFrequentUse(resourceBean.getFrequentUse(), true);
                    } else {
                        entity.trySetFrequentUse(resourceBean.getFrequentUse(), false);
                    }
                }

                entity.setRemoteUrl(resourceBean.getRemoteUrl());
                Operation operation = resourceBean.getOperation();
                if (operation != null) {
                    ThemeOperationHelper.Holder.INSTANCE.applyOperation(entity, operation);
                    // The red-dot URL set by the operation is also kept as the parent red-dot URL.
                    entity.mParentRedDotUrl = entity.mRedDotUrl;
                    entity.setTryStatus(operation.getTryStatus());
                }
                OperationsNew operationNew = resourceBean.getOperationsNew();
                if (operationNew != null) {
                    ThemeOperationHelper.Holder.INSTANCE.applyOperationsNew(entity, operationNew);
                }

                boolean hasMixEffect = false;
                String closePanelTip = null;
                // The config defaults to no mix effect and no tip, and those defaults are written
                // even when parsing fails.
                String configJson = resourceBean.getConfig();
                if (!TextUtils.isEmpty(configJson)) {
                    try {
                        ResConfigBean configBean = gson.fromJson(configJson, ResConfigBean.class);
                        if (configBean != null) {
                            TextBean textBean = configBean.getClosePanelTipBean();
                            closePanelTip = textBean != null ? textBean.getContent() : null;
                            List<String> shootList = configBean.getShootList();
                            if (!AppUtils.isEmpty(shootList)) {
                                // Bit flags: picture sets 1 and video sets 2, so
                                // ["picture","video"] gives 3; null or other entries are ignored.
                                int retSupportShootType = 0;
                                for (String shoot : shootList) {
                                    if (shoot == null){
                                        continue;
                                    }
                                    switch (shoot) {
                                        case "picture":
                                            retSupportShootType |= 1;
                                            break;
                                        case "video":
                                            retSupportShootType |= 2;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // A result of zero (no known type) leaves the row's existing shoot
                                // type unchanged.
                                if (retSupportShootType != 0) {
                                    entity.setSupportShootType(retSupportShootType);
                                }
                            }
                            hasMixEffect = configBean.isEffectHasMixFrame();
                        }
                    } catch (Throwable e) {
                        AppLogger.error(TAG, "parse configBean error", e);
                    }
                }
                entity.setHasMixEffect(hasMixEffect ? 1 : 0);
                entity.setClosePanelTips(closePanelTip);

                // 尚未迁移时沿用旧主题的位置
                if (!hasTransfer) {
                    String themeKey = resourceBean.getKey();
                    if (themeKey != null) {
                        // New-origin themes take the position stored under key "-1", or 0 if there
                        // is none; other themes take their own old position when one exists.
                        if (entity.isNewOrigin()) {
                            PreviousThemeEntity themeInfo = previousMap.get("-1");
                            entity.setClientPos(themeInfo != null ? themeInfo.getClientPos() : 0);
                        }else{
                            PreviousThemeEntity themeInfo = previousMap.get(themeKey);
                            if(themeInfo != null){
                                entity.setClientPos(themeInfo.getClientPos());
                            }
                        }
                    }
                }
                // Parsed with the shared dateFormat; a bad string is logged and the previous
                // online time stays.
                try {
                    if (!TextUtils.isEmpty(resourceBean.getRedDotOnlineTime())){
                        Date date = dateFormat.parse(resourceBean.getRedDotOnlineTime());
                        if (date != null){
                            entity.mRedDotOnlineTime = date.getTime();
                        }
                    }
                }catch (Exception exception){
                   AppLogger.error(TAG,"format data error =" + resourceBean.getRedDotOnlineTime(), null);
                }
                entity.mWeight = resourceBean.getWeight();
                entity.mTagId = resourceBean.getTagId();
                entity.mTagName = resourceBean.getTagName();
                entity.mTagWeight = resourceBean.getTagWeight();
                entity.mTagKey = resourceBean.getTagKey();
                return entity;
            }

            @Override
            public void deleteAll(List deleteList) {
                // The rows the merge passes for removal are deleted in one DAO call.
                dao.deleteThemes(deleteList);
                AppLogger.debug(TAG, "deleteList list:" + deleteList, null);
            }

            @Override
            public void insertAll(List insertList) {
                AppLogger.debug(TAG, "insertAll insertList:" + AppUtils.isEmpty(insertList), null);
                // The rows the merge passes for insertion are written in one DAO call.
                dao.insertThemes(insertList);
            }
        });
    }
}
