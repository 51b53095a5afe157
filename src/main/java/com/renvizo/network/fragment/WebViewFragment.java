/*
 * Shows one web page in a transparent WebView, taking the URL, a cache key and a download flag
 * from the fragment arguments in onViewCreated. Without the flag the URL is loaded directly. With
 * it, a page saved under the app's files directory is loaded from disk when it is larger than 1
 * KB; otherwise a download into that file is queued with a WebCacheCallback. A WebViewClient logs
 * finished pages and, on main-frame load errors, blanks the view and sets hasLoadError. onDestroy
 * tears the WebView down, and lifecycle and visibility callbacks are forwarded to
 * FragmentTrackHelper.
 */
package com.renvizo.network.fragment;

import AppLogger.Logger2;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.paging.AppHelpers;

import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.NetworkUtils;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.network.R;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.io.File;

import download.DownloadRequest;

public class WebViewFragment extends Fragment {
    /**
     * Set in onViewCreated and nulled by onDestroy, so code that touches it after destruction must
     * check for null.
     */
    public WebView webView;
    /**
     * Becomes true only on a main-frame load error reported to the WebViewClient; subresource
     * errors leave it unchanged.
     */
    public boolean hasLoadError;
    /**
     * Read from the webUrl argument; it stays null only when the fragment has no arguments, and
     * then nothing is loaded.
     */
    public String url;
    /**
     * Names the cached HTML file; when it is empty, a timestamp is used instead.
     */
    public String keyId;
    /**
     * Chooses the cached-download path over a direct load of the URL.
     */
    public boolean needDownload;
    public final SpUtils themeDetailStore = SpUtils.getInstance("kaipai_theme_detail");

    @Override
    public final @Nullable View onCreateView(@NonNull LayoutInflater inflater,
                                       @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_fragment_webview, container, false);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Empty HTML replaces the page and the history is cleared before teardown, so no old
            // content or back stack is left while the view is destroyed.
            JSHookAop.loadDataWithBaseURL(webView, null, "", "text/html", "utf-8", null);
            webView.loadDataWithBaseURL(null,"","text/html","utf-8",null);
            webView.clearHistory();

            // Android expects a WebView to be detached from its parent before destroy() is called.
            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
                Logger2.log("web view fragment remove mWebView");
            }

            webView.destroy();
            // Nulling the field makes the null check above skip any second teardown.
            webView = null;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing webUrl key yields an empty string, not null, so the load below still runs.
            url = arguments.getString("webUrl", "");
            keyId = arguments.getString("key_id", "");
            needDownload = arguments.getBoolean("key_need_download", false);
        }
        webView = view.findViewById(R.id.webview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The missing-network toast is only a warning; loading continues regardless.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.show(getString(R.string.common_no_net), Toast.LENGTH_SHORT);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                AppHelpers.logDebug(" onPageFinished url = ", url, "WebViewFragment");
                super.onPageFinished(view, url);
            }

            @Override
            public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Logger2.error("WebViewFragment", " onReceivedError" +
                        error.getDescription(), null);
                // Subresource failures are only logged; a main-frame failure sets the flag and
                // clears the shown page by loading about:blank and then emptying the body.
                if (!request.isForMainFrame()) {
                    return;
                }
                hasLoadError = true;
                JSHookAop.loadUrl(view, "about:blank");
                view.loadUrl("about:blank");
                JSHookAop.loadUrl(view, "javascript:document.body.innerHTML=\"\"");
                view.loadUrl("javascript:document.body.innerHTML=\"\"");
            }
        });

        if (url != null) {
            if (needDownload) {
                // Cached pages live in a theme_detail folder inside app-private storage, which is
                // created on first use.
                File dir = new File(AppUtils.getContext().getFilesDir(), "theme_detail");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Example: keyId "42" gives 42.html, while an empty keyId gives a new
                // millisecond-timestamp name on each call, so such a page will not match an
                // earlier copy.
                String fileName =  (TextUtils.isEmpty(keyId) ? System.currentTimeMillis() + "" : keyId) + ".html";
                File saveFile = new File(dir, fileName);
                // A file of 1024 bytes or less counts as incomplete and is downloaded again;
                // overwrite lets the download replace it.
                if (saveFile.exists() && saveFile.length() > 1024) {
                    Logger2.info("WebViewFragment", "load cache");
                    String cacheUrl = "file://" + saveFile.getPath();
                    JSHookAop.loadUrl(webView, cacheUrl);
                    webView.loadUrl(cacheUrl);
                }else{
                    // 创建下载请求对象
                    DownloadRequest.DownloadRequestBuilder builder = new DownloadRequest.DownloadRequestBuilder(dir,url);
                    builder.fileName = fileName;
                    builder.timeout = 30;
                    builder.retryCount = 1;
                    builder.overwrite = true;
                    builder.wifiOnly = false;
                    // Nothing is loaded into the WebView on this path here; the callback receives
                    // the fragment, the remote URL and the target file.
                    builder.build().enqueue(new WebCacheCallback(this, url, saveFile));
                }
            } else {
                JSHookAop.loadUrl(webView, url);
                webView.loadUrl(url);
            }
        }
        // Each lifecycle and visibility change is reported to FragmentTrackHelper after the
        // superclass call.
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public final void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
