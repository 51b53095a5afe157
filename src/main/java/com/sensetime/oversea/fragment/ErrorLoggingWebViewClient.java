/*
 * Passes load errors to the default WebViewClient handling, then logs each error's description
 * under the GooglePayFragment tag.
 */
package com.sensetime.oversea.fragment;

import logging.Logger;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class ErrorLoggingWebViewClient extends WebViewClient {
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        Logger.debug("onReceivedError2" + error.getDescription(), "GooglePayFragment");
    }
}
