/*
 * Shows a theme detail page as HTML in a WebView, taking its address and cache key from the
 * hosting activity's intent extras. onViewCreated compares the address with the one stored under
 * the key in a preferences cache. A match loads the saved file from the app's theme_detail folder.
 * Otherwise a DownloadRequest fetches the page into that folder, and FileLoadCallback and
 * ReloadRunnable load it once the download is done. loadHtml adds a body style before handing the
 * markup to the WebView, and onDestroy tears the WebView down and cancels a pending download.
 */
package com.renvizo.preview.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.FileUtils;
import com.renvizo.common.utils.NetworkUtils;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.StorageUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.preview.R;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import download.DownloadRequest;
import jsbridge.JsBridge;
import util.AppLogger;
import util.StringUtils;

import java.io.File;
import java.io.IOException;

public class WebViewInspirationFragment extends Fragment {

    public WebView webView;
    /**
     * The pending download; ReloadRunnable sets it back to null once the result is handled.
     */
    public DownloadRequest fileLoader;
    /**
     * Maps each page key to the address last downloaded under it; FileLoadCallback writes the
     * address on success.
     */
    public SpUtils themeCache;

    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preview_fragment_webview_insp, container, false);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity();
        // Without an activity there are no intent extras to read, so setup stops; every exit path
        // still reports the created view to the tracking helper.
        if (activity == null) {
            FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
            return;
        }
        themeCache = SpUtils.getInstance("kaipai_theme_detail");
        webView = view.findViewById(R.id.webview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // A missing network only shows a toast; setup goes on, so a cached page can still load.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.show(getString(R.string.preview_no_net), Toast.LENGTH_SHORT);
        }
        WebSettings settings = webView.getSettings();
        // JavaScript, file and content access are enabled, and a JsBridge is exposed to the page's
        // scripts under the name JSInterface.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        JsBridge jsBridge = new JsBridge();
        webView.addJavascriptInterface(jsBridge, "JSInterface");

        String url = null;
        String key = null;
        Bundle bundle = activity.getIntent().getExtras();
        // Both values stay null without extras and default to empty otherwise; an empty address
        // ends setup below.
        if (bundle != null) {
            url = bundle.getString("web_url", "");
            key = bundle.getString("web_key", "");
        }
        if (TextUtils.isEmpty(url)) {
            FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
            return;
        }
        androidx.paging.AppHelpers.logInfo("url = ", url, "WebViewInspirationFragment", null);
        webView.setWebViewClient(new PageFinishedClient());
        // The address saved when this key's page was last downloaded, or empty if it never was.
        String preUrl = themeCache.preferences.getString(key, "");
        androidx.paging.AppHelpers.logInfo("preUrl = ", preUrl, "WebViewInspirationFragment", null);
        File fileDir = StorageUtils.internalCacheDirectory;
        // Pages are kept in a theme_detail folder under the app's files directory, which is
        // created on first use.
        File dir2 = new File(AppUtils.getApp().getFilesDir(), "theme_detail");
        if (!dir2.exists()) {
            dir2.mkdirs();
        }
        // The file name comes from the key. For example, a key of ../x gives
        // theme_detail/../x.html, whose canonical path lies outside the folder, so setup stops
        // with nothing loaded.
        String fileName = StringUtils.concat(key, ".html");
        File file = new File(dir2, fileName);
        if (!isInsideDir(dir2, file)) {
            FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
            return;
        }
        // An unchanged address means the saved file is current and is loaded directly; if that
        // file is missing, nothing loads and no download starts.
        if (url != null && url.equals(preUrl)) {
            if (file.exists()) {
                AppLogger.info("WebViewInspirationFragment", "use cache data");
                loadHtml(file.getPath());
            }
            FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
            return;
        }
        DownloadRequest.DownloadRequestBuilder builder
                = new DownloadRequest.DownloadRequestBuilder(dir2, url);
        builder.fileName = fileName;
        builder.timeout = 30;
        // The page is fetched anew each time its address changed.
        builder.overwrite = true;
        // FileLoadCallback loads the file once it is saved; the request is kept so onDestroy can
        // cancel it.
        fileLoader = builder.build();
        fileLoader
                .enqueue(new FileLoadCallback(this, key, url, file));
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * Canonical paths resolve .. segments and links, and the added separator stops a sibling such
     * as theme_detail2 from passing as inside theme_detail; an IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the file as UTF-8 and loads it with no base URL.
     */
    public final void loadHtml(String path) {
        String text = FileUtils.readString(path, "utf-8");

        // Only the first <body is rewritten: its five characters give way to the opening tag plus
        // a black-background, 96px-bottom-padding style, and the tag's own attributes are kept.
        // For example, <body class=a> becomes <body style="..." class=a>. Without a <body the
        // markup loads unchanged.
        int index = text.indexOf("<body");
        if (index != -1) {
            text = text.substring(0, index) 
                    + "<body style=\"background-color: #000000; padding: 0 0 96px 0;\" " 
                    + text.substring(index + 5);
        }
        // The tracking hook gets the same arguments just before the real load.
        JSHookAop.loadDataWithBaseURL(webView, null, text, "text/html", "utf-8", null);
        webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // An empty document is loaded and history cleared before the view is detached from its
        // parent and destroyed; the field is then nulled.
        if (null != webView) {
            JSHookAop.loadDataWithBaseURL(webView, null, "", "text/html", "utf-8", null);
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ViewParent parent = webView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(webView);
                AppLogger.info("WebViewInspirationFragment", "remove mWebView");
            }
            webView.destroy();
            webView = null;
        }
        // Still set only while ReloadRunnable has not run for this request.
        if (fileLoader != null) {
            fileLoader.cancel();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

}
