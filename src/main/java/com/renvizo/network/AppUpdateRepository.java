package com.renvizo.network;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.renvizo.network.bean.ConfigBean;
import com.renvizo.network.bean.HttpResponse;
import com.renvizo.network.bean.UpdateBean;
import com.renvizo.network.service.ConfigService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Asks the server's config for the app update entry (/config, type and code "Android_Update") and
 * posts the {@link UpdateBean}; when the server has no entry or the request fails it posts an
 * empty bean (type 0, "no update").
 */
public final class AppUpdateRepository {
    public static final String CONFIG_KEY = "Android_Update";

    public final MutableLiveData<UpdateBean> updateBeanLiveData = new MutableLiveData<>();
    public final MutableLiveData<UpdateBean> liveData = updateBeanLiveData;
    /** Whether the page shows a loading state while checking (the page reads it). */
    public boolean showLoading;

    public void checkUpdate() {
        NetworkHolder.create(ConfigService.class)
                .requestConfig(CONFIG_KEY, CONFIG_KEY)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onResult, e -> {
                    Log.w("AppUpdateRepository", "check update failed", e);
                    updateBeanLiveData.setValue(new UpdateBean());
                });
    }

    public void refresh() {
        checkUpdate();
    }

    private void onResult(HttpResponse<ConfigBean> response) {
        UpdateBean bean = null;
        if (response.isSuccess() && response.getData() != null && response.getData().getValue() != null) {
            try {
                bean = NetworkHolder.gson.fromJson(response.getData().getValue(), UpdateBean.class);
            } catch (RuntimeException e) {
                Log.w("AppUpdateRepository", "bad update config", e);
            }
        }
        updateBeanLiveData.setValue(bean != null ? bean : new UpdateBean());
    }
}
