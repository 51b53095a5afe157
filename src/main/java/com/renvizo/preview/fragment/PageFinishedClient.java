/*
 * Logs each page's finished address under the fragment's tag and otherwise keeps the default
 * WebView client behaviour.
 */
package com.renvizo.preview.fragment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PageFinishedClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        androidx.paging.AppHelpers.logDebug("onPageFinished url = ", url, "WebViewInspirationFragment");
        super.onPageFinished(view, url);
    }

}
