package com.renvizo.network.fragment;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.io.File;

import download.DownloadRequest;

/**
 * Ends the download of a page WebViewFragment keeps as a local copy: the saved file is shown; when
 * the download failed, the page is loaded from its URL.
 */
public final class WebCacheCallback implements DownloadRequest.Callback {
    private final WebViewFragment fragment;
    private final String url;
    private final File saveFile;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WebCacheCallback(WebViewFragment fragment, String url, File saveFile) {
        this.fragment = fragment;
        this.url = url;
        this.saveFile = saveFile;
    }

    @Override
    public void onSuccess(File file, String url) {
        load("file://" + saveFile.getPath());
    }

    @Override
    public void onFailure(String url, Exception e) {
        load(this.url);
    }

    /** Loads on the main thread, unless the fragment's WebView is gone by then. */
    private void load(String target) {
        mainHandler.post(() -> {
            WebView webView = fragment.webView;
            if (webView != null) {
                JSHookAop.loadUrl(webView, target);
                webView.loadUrl(target);
            }
        });
    }
}
