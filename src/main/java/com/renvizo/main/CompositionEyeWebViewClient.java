/*
 * Decides where the composition-eye WebView's main-frame navigations go and reports main-frame
 * load failures to the host activity. Sub-frame requests and sub-resource errors are left to the
 * WebView.
 */
package com.renvizo.main;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The composition-eye page's navigation: its deep links stay in the page, other http(s) pages open
 * outside, and a failed main page shows the error view.
 */
public final class CompositionEyeWebViewClient extends WebViewClient {
    public final CompositionEyeH5WebViewActivity host;

    public CompositionEyeWebViewClient(CompositionEyeH5WebViewActivity host) {
        this.host = host;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning false lets the WebView load sub-frame URLs itself.
        if (!request.isForMainFrame()) {
            return false;
        }
        // The deep-link handler gets the first try, and openExternalUrl runs only when it
        // declines. If both decline, the WebView loads the URL itself.
        return CompositionEyeH5WebViewActivity.handleDeepLink(host, request.getUrl())
                || CompositionEyeH5WebViewActivity.openExternalUrl(host, request.getUrl());
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            // The reason reads like "error -2"; the HTTP variant below reads like "http 404".
            CompositionEyeH5WebViewActivity.onPageLoadFailed(host, view, "error " + error.getErrorCode());
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        if (request.isForMainFrame()) {
            CompositionEyeH5WebViewActivity.onPageLoadFailed(host, view, "http " + response.getStatusCode());
        }
    }
}
