/*
 * Shows a single URL in a WebView that it builds itself, with JavaScript and DOM storage turned
 * on. newInstance packs the URL, gameplay id, auto-play flag and image path into the arguments.
 * The setters store a page-load listener, an OssUploadManager2 and a caller id supplied from
 * outside. onDestroyView destroys the WebView.
 */
package com.renvizo.preview.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvizo.preview.utils.OssUploadManager2;

/**
 * An H5 page in a WebView, for the H5 container: it opens the page's URL; the container hands it
 * the gameplay, the picture the page works on, its OSS uploader and a page-load listener.
 */
public class H5WebFragment extends Fragment {

    /**
     * Bundle keys written by newInstance. Of these, ARG_URL is the one read back in onCreateView.
     */
    private static final String ARG_URL = "arg_url";
    private static final String ARG_GAMEPLAY_ID = "arg_gameplay_id";
    private static final String ARG_AUTO_PLAY = "arg_auto_play";
    private static final String ARG_IMAGE_PATH = "arg_image_path";

    /** Hears about the page's loading (the container's callback). */
    public interface PageLoadListener {
    }

    /** The result of one upload: the object's URL, or the error. */
    public interface UploadCallback {
        void onSuccess(String url);

        void onError(String error);
    }

    private PageLoadListener pageLoadListener;
    private OssUploadManager2 ossUploadHelper;
    private String callerActivityId;
    private WebView webView;

    /**
     * Passing the values through the arguments Bundle lets them survive when the system recreates
     * the fragment.
     */
    public static H5WebFragment newInstance(String url, String gameplayId, boolean autoPlay, String imagePath) {
        H5WebFragment fragment = new H5WebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_GAMEPLAY_ID, gameplayId);
        args.putBoolean(ARG_AUTO_PLAY, autoPlay);
        args.putString(ARG_IMAGE_PATH, imagePath);
        fragment.setArguments(args);
        return fragment;
    }

    public void setPageLoadListener(PageLoadListener listener) {
        this.pageLoadListener = listener;
    }

    public void setOssUploadHelper(OssUploadManager2 helper) {
        this.ossUploadHelper = helper;
    }

    public void setCallerActivityId(String callerActivityId) {
        this.callerActivityId = callerActivityId;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The WebView is built in code from the inflater's context rather than inflated, and it
        // becomes the fragment's whole view.
        webView = new WebView(inflater.getContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        Bundle args = getArguments();
        String url = args != null ? args.getString(ARG_URL) : null;
        // With no arguments or no URL, a blank WebView is still returned.
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    @Override
    public void onDestroyView() {
        // destroy frees the WebView's resources, and nulling the field keeps later code from
        // reaching a destroyed view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
