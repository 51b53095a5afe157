/*
 * Handles the two buttons of the page-load error view. Index 0 reloads host.url in place; any
 * other index leaves for the camera preview.
 */
package com.renvizo.main;

import android.view.View;

import router.RouterFacade;

/** Buttons of the page-load error view: 0 retry the page, 1 back to the camera screen. */
public final class ErrorViewClickListener implements View.OnClickListener {
    public final CompositionEyeH5WebViewActivity host;
    public final int index;

    public ErrorViewClickListener(CompositionEyeH5WebViewActivity host, int index) {
        this.host = host;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (index == 0) {
            // The failure flag and the error view are reset before the reload; the null checks
            // cover views that were never built.
            host.pageLoadFailed = false;
            if (host.errorView != null) {
                host.errorView.setVisibility(View.GONE);
            }
            if (host.webView != null) {
                host.webView.loadUrl(host.url);
            }
        } else {
            // Routing uses host as its context before finish, so the web screen does not stay
            // beneath the preview.
            RouterFacade.getInstance().build("/preview/Preview").navigation(host);
            host.finish();
        }
    }
}
