/*
 * Sends a feedback report. It collects photo paths, uploads them one by one, gathers the returned
 * URLs, and then posts the form. Everything runs on the io scheduler, and postValue delivers 0 or
 * 1 to observers. Every chain shares one composite, so release stops whatever is still pending.
 */
package com.renvizo.main.utils;

import android.os.Build;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.utils.AppVersionUtils;
import com.renvizo.network.NetworkHolder;
import com.renvizo.network.bean.HttpResponse;
import com.renvizo.network.bean.UpdateLogBean;
import com.renvizo.network.service.UpdateLogService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import logging.Logger2;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Sends a feedback: each attached photo is uploaded (/oss/upload), then the question, the contact
 * phone and the photo addresses go to /idea. The result is posted to the LiveData: 0 sent, 1
 * failed.
 */
public final class LogUpdateHelper {
    private static final String TAG = "LogUpdateHelper";

    private final MutableLiveData<Integer> liveData = new MutableLiveData<>();
    /**
     * Holds each submit's subscription so release can cancel uploads still in flight.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public LiveData<Integer> getLiveData() {
        return liveData;
    }

    public void submit(String question, String phone, List<Photo> photos) {
        // Null photos and empty paths are dropped. With no paths left, toList emits an empty list
        // and the feedback still goes out with imgs set to "".
        List<String> paths = new ArrayList<>();
        for (Photo photo : photos) {
            if (photo != null && !TextUtils.isEmpty(photo.path)) {
                paths.add(photo.path);
            }
        }
        UpdateLogService service = NetworkHolder.Holder.INSTANCE.create(UpdateLogService.class);
        // concatMap uploads in order, so imgs keeps the photos' order. A failed upload becomes an
        // error, and the error branch posts 1 without sending the feedback.
        disposables.add(Observable.fromIterable(paths)
                .concatMap(path -> service.uploadFile(fileBody(path)))
                .map(LogUpdateHelper::uploadedUrl)
                .toList()
                .flatMapObservable(urls -> service.sendFeedback(feedback(question, phone, urls)))
                .subscribeOn(Schedulers.io())
                .subscribe(response -> liveData.postValue(response.isSuccess() ? 0 : 1), error -> {
                    Logger2.log(TAG, "feedback failed: " + error, null);
                    liveData.postValue(1);
                }));
    }

    /**
     * The file part is named after the last path segment, so /a/b/c.jpg is sent as c.jpg, under
     * the dirName field "feedback".
     */
    private static RequestBody fileBody(String path) {
        File file = new File(path);
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("dirName", "feedback")
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("multipart/form-data"), file))
                .build();
    }

    /**
     * An upload counts only when the reply is successful and carries a non-empty URL. Throwing
     * here turns a bad upload into a stream error.
     */
    private static String uploadedUrl(HttpResponse<UpdateLogBean> response) {
        UpdateLogBean bean = response.getData();
        if (!response.isSuccess() || bean == null || TextUtils.isEmpty(bean.mUrl)) {
            throw new IllegalStateException("upload failed: " + response.getStatusMessage());
        }
        return bean.mUrl;
    }

    /**
     * device joins brand, model and release with "/". imgs joins the URLs with commas, so two
     * uploads give "u1,u2".
     */
    private static Map<String, String> feedback(String question, String phone, List<String> urls) {
        Map<String, String> map = new HashMap<>();
        map.put("questionDesc", question);
        map.put("contacts", phone);
        map.put("platform", "1");
        map.put("version", AppVersionUtils.getVersionName());
        map.put("device", Build.BRAND + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE);
        map.put("imgs", TextUtils.join(",", urls));
        return map;
    }

    /**
     * After dispose, the composite disposes anything added later, so a later submit on this
     * instance is cancelled at once.
     */
    public void release() {
        disposables.dispose();
    }
}
