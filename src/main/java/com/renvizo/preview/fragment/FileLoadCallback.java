package com.renvizo.preview.fragment;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

import download.DownloadRequest;
import util.AppLogger;

/** The theme detail page's HTML was downloaded: its address is remembered and the page shows it. */
public final class FileLoadCallback implements DownloadRequest.Callback {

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
    public final void onFailure(String url, Exception e) {
        AppLogger.error("WebViewInspirationFragment", "load file error", e);
        // The page falls back to the copy an earlier download left, if there is one.
        if (file.exists()) {
            new Handler(Looper.getMainLooper())
                    .post(new ReloadRunnable(this));
        }
    }

    @Override
    public final void onSuccess(File file, String url) {
        AppLogger.info("WebViewInspirationFragment", "load file onCompleted");
        fragment.themeCache.putString(key, url);
        new Handler(Looper.getMainLooper())
                .post(new ReloadRunnable(this));
    }

}
