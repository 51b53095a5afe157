/*
 * Holds preview-screen state: timer options, camera and UI flags, and LiveData fed by remote
 * configuration. initCountOptions fills the three timer options once, and getCurrentCountOption
 * reads the selected one. checkH5Activity requests a remote config on an IO thread, picks one H5
 * activity, stores its texts in shared preferences and publishes it on the main thread.
 * checkOperationTag starts a guarded fetch through ServerDataGetter. Work added to disposables is
 * cancelled in onCleared.
 */
package com.renvizo.preview.viewmodel;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import a4.Logger2;

import com.google.gson.Gson;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.global.ServerDataGetter;
import com.renvizo.common.utils.SkinUtils;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.network.NetworkHolder;
import com.renvizo.network.bean.ConfigBean;
import com.renvizo.network.bean.H5ActivityBean;
import com.renvizo.network.bean.HttpResponse;
import com.renvizo.network.bean.NewYearActivityInfo;
import com.renvizo.network.bean.OperationTagBean;
import com.renvizo.network.bean.OverseaBannerInfo;
import com.renvizo.network.bean.PopupConfigBean;
import com.renvizo.network.bean.SplashScreen;
import com.renvizo.network.service.ConfigService;
import com.renvizo.preview.R;
import com.renvizo.preview.bean.CommonConfigBean;
import com.sensetime.community.utils.NetworkChecker;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PreviewViewModel extends ViewModel {

    public boolean flagK;
    public boolean flagG;
    public boolean flagH;

    /**
     * A timer choice: a drawable resource and a duration in seconds. The first option uses -1
     * seconds.
     */
    public static final class CountOption {
        public final int iconRes;
        public final int seconds;

        public CountOption(int iconRes, int seconds) {
            this.iconRes = iconRes;
            this.seconds = seconds;
        }
    }

    public final Handler handler = new Handler();
    /**
     * Shared-preference helper from SPGlobal.getNameSPUtils; checkH5Activity reads activity flags
     * from it and writes activity texts to it.
     */
    public final SpUtils spUtils;
    public final Gson gson;
    public final ArrayList<CountOption> countOptions = new ArrayList<>();
    public int selectedIndex;
    public int defaultIndex;
    public long lastTime;
    public boolean flagL;
    public boolean flagP;
    public boolean flagN = false;

    /** The open camera: 0 back, 1 front; -1 before the first camera opens. */
    public int cameraFacing = -1;
    /** Whether the open camera offers manual ISO and shutter (both ranges positive). */
    public boolean manualExposureSupported = true;
    /** Whether the recording's pause button is shown. */
    public boolean pauseButtonShown;
    /** Whether the filter sheet's "more" panel and the overseas sort page are in front (they set these while resumed). */
    public boolean themesMoreVisible;
    public boolean sortPageResumed;

    /** Whether the microphone was granted when the current recording started. */
    public boolean hasAudioPermission;

    /**
     * Holds the subscription from checkH5Activity; onCleared clears it so a late response no
     * longer touches this view model.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();


    public final MutableLiveData<H5ActivityBean> h5ActivityLiveData = new MutableLiveData<>();
    public PreviewViewModel() {
        new MutableLiveData<>();
        new MutableLiveData<>();
        ConcurrentHashMap spCache = SpUtils.spCache;
        spUtils = SPGlobal.getNameSPUtils();
        gson = new Gson();
    }

    public final MutableLiveData<CommonConfigBean> commonConfigLiveData = new MutableLiveData<>();
    public final MutableLiveData<List<OperationTagBean>> operationTagLiveData = new MutableLiveData<>();
    public final MutableLiveData<List<PopupConfigBean>> popupConfigLiveData = new MutableLiveData<>();
    public final MutableLiveData<OverseaBannerInfo> overseaBannerLiveData = new MutableLiveData<>();
    public final MutableLiveData<com.renvizo.network.bean.NewYearActivityInfo> newYearLiveData = new MutableLiveData<>();
    public final MutableLiveData<SplashScreen> splashLiveData = new MutableLiveData<>();
    /**
     * Set to true by checkOperationTag; while it stays true, further calls return immediately.
     */
    public boolean isOperationTagChecking = false;

    public boolean isOperationTagChecked;
    /**
     * Created on the first checkH5Activity call and reused after that.
     */
    public ConfigService configService;

    /**
     * Reports eventId with one property, "state", set to "on" or "off"; for example, isOn true
     * sends {state=on}.
     */
    public static void reportSwitchState(String eventId, boolean isOn) {
        HashMap properties = new HashMap<>();
        properties.put("state", isOn ? "on" : "off");
        Logger2.reportEvent(eventId, properties);
    }

    public final HashMap cache = new HashMap();

    /**
     * Fills the list only once. The skin check happens at that first call, so a later skin change
     * does not swap the icons. The order is always no timer, then 3 s, then 10 s.
     */
    public final void initCountOptions() {
        if (!countOptions.isEmpty()) {
            return;
        }
        if (SkinUtils.isFilmSkinEnabled()) {
            countOptions.add(new CountOption(R.drawable.preview_ic_count_film, -1));
            countOptions.add(new CountOption(R.drawable.preview_ic_count_3s_film, 3));
            countOptions.add(new CountOption(R.drawable.preview_ic_count_10s_film, 10));
        } else {
            countOptions.add(new CountOption(R.drawable.preview_ic_count, -1));
            countOptions.add(new CountOption(R.drawable.preview_ic_count_3s, 3));
            countOptions.add(new CountOption(R.drawable.preview_ic_count_10s, 10));
        }
    }

    /**
     * selectedIndex must be 0, 1 or 2, the positions filled by initCountOptions.
     */
    public final CountOption getCurrentCountOption() {
        initCountOptions();
        return countOptions.get(selectedIndex);
    }


    @Override
    public final void onCleared() {
        super.onCleared();
        disposables.clear();
    }

    /**
     * Chooses the H5 activity to show and stores its texts in preferences; the result is added
     * to disposables, so clearing cancels it.
     */
    public final void checkH5Activity() {
        // Lazily creates the service through NetworkHolder's factory.
        if (configService == null) {
            configService = NetworkHolder.ServiceFactory.INSTANCE.create(ConfigService.class);
        }
        disposables.add(configService.requestConfig("Android_H5Config", "Android_H5Config")
                .map((Function<HttpResponse<ConfigBean>, H5ActivityBean>) httpResponse -> {
                    // Runs on an IO thread. Any exception thrown in this mapping, including the
                    // one below for missing data, goes to the error consumer.
                    ConfigBean configBean = httpResponse.getData();
                    // Missing data clears the stored title, URL and share text before failing.
                    if (configBean == null) {
                        spUtils.putString("key_h5_title", "");
                        spUtils.putString("key_h5_url", "");
                        spUtils.putString("shared_text", "");
                        spUtils.apply();
                        throw new IllegalArgumentException("data == null");
                    } else {
                        Type type = new H5ActivityListType().getType();
                        List<H5ActivityBean> list = gson.fromJson(configBean.getValue(), type);
                        H5ActivityBean activityBean = null;
                        // The loops do not break, so the last match wins. The first pass takes the
                        // last enabled bean whose key is not set to true in preferences. The
                        // fallback takes the last enabled bean of any kind. For example, with [A
                        // enabled and seen, B enabled and unseen, C disabled], B is chosen; if A
                        // and B were both seen, B is chosen by the fallback.
                        for (H5ActivityBean bean : list) {
                            if (!spUtils.preferences.getBoolean(bean.getKey(), false) && bean.isEnable()) {
                                activityBean = bean;
                            }
                        }
                        if (activityBean == null) {
                            for (H5ActivityBean bean : list) {
                                if (bean.isEnable()) {
                                    activityBean = bean;
                                }
                            }
                        }
                        if (activityBean != null) {
                            return activityBean;
                        } else {
                            // No enabled bean: the stored texts are cleared, and an empty bean is
                            // returned instead of an error.
                            spUtils.putString("key_h5_title", "");
                            spUtils.putString("key_h5_url", "");
                            spUtils.putString("shared_text", "");
                            spUtils.apply();
                            return new H5ActivityBean();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<H5ActivityBean>() {
                    // Runs on the main thread, so setValue is used.
                    @Override
                    public void accept(H5ActivityBean bean) throws Exception {
                        Logger2.debug("PreviewViewModel", "H5ActivityBean =" + bean, null);
                        if (bean != null) {
                            h5ActivityLiveData.setValue(bean);
                            // Stored texts are updated only for a bean with a non-empty H5 id, and
                            // are applied as one batch.
                            if (!TextUtils.isEmpty(bean.getH5Id())) {
                                spUtils.putString("key_h5_title", bean.getTitle());
                                spUtils.putString("key_h5_content", bean.getShareContent());
                                spUtils.putString("key_main_h5_setting_title", bean.getSettingName());
                                spUtils.putString("key_h5_url", bean.getH5Url());
                                spUtils.putString("key_h5_id", bean.getH5Id());
                                spUtils.putString("shared_text", bean.getSharedText());
                                spUtils.putString("key_share_h5_url", bean.getShareUrl());
                                spUtils.putString("key_main_h5_setting_image", bean.getSettingUrl());
                                spUtils.apply();
                            }
                        } else {
                            h5ActivityLiveData.setValue(new H5ActivityBean());
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Publishes an empty bean so observers still get a value. The title and URL
                    // are cleared with putStringNow rather than putString plus apply.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.error("PreviewViewModel", "checkH5Activity error = " , null);
                        h5ActivityLiveData.setValue(new H5ActivityBean());
                        spUtils.putStringNow("key_h5_title", "");
                        spUtils.putStringNow("key_h5_url", "");
                    }
                }));


    }


    /**
     * Registers the context with NetworkChecker under the "checkOperationTag" key before fetching.
     * The callbacks receive this view model, the context and the same key.
     */
    public final void checkOperationTag(Context context) {
        if (isOperationTagChecking) {
            return;
        }
        isOperationTagChecking = true;

        NetworkChecker.INSTANCE.registerRequestContext("checkOperationTag", context);
        ServerDataGetter.fetch(new PreviewFetchCallback(this, 0, context, "checkOperationTag"),
                new PreviewFetchErrorCallback("checkOperationTag", 0));
    }

}
