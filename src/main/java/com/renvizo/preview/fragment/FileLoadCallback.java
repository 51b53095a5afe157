package com.renvizo.preview.fragment;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

import download.DownloadCallback;
import util.AppLogger;

public final class FileLoadCallback extends DownloadCallback {

    public final WebViewInspirationFragment fragment;
    public final String key;
    public final String url;
    public final File file;

    public FileLoadCallback(WebViewInspirationFragment fragment, String key, String url, File file) {
        this.fragment = fragment;
        this.key = key;
        this.url = url;
        this.file = file;
    }

    @Override
    public final void onProgress(float progress) {
    }

    @Override
    public final void onError(Exception e) {
        AppLogger.error("WebViewInspirationFragment", "load file error", null);
    }

    @Override
    public final void onCompleted() {
        AppLogger.info("WebViewInspirationFragment", "load file onCompleted");
        fragment.themeCache.putString(key, url);
        new Handler(Looper.getMainLooper())
                .post(new ReloadRunnable(this));
    }

}
