/*
 * Shows a full-screen page, routed at /main/webView, with a title and a transparent WebView. The
 * title comes from the web_title intent extra and the URL from web_url. The WebView loads the URL,
 * runs with JavaScript enabled, and swallows every long press.
 */
package com.renvizo.main;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.global.SPGlobal;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import logging.Logger2;

@Route(path = "/main/webView")
public class WebViewActivity extends BaseFullActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The result of getNameSPUtils is discarded; the call is made before super.onCreate.
        SPGlobal.getNameSPUtils();
        super.onCreate(savedInstanceState);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.main_activity_web;
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void initView() {
        findViewById(R.id.app_web_return).setOnClickListener(view -> finish());
        TextView tvTitle = findViewById(R.id.tv_web_title);
        String title = getIntent().getStringExtra("web_title");
        Logger2.info("WebViewActivity", "title = " + title);
        // If the extra is missing, title is null, and a TextView shows null as empty text.
        tvTitle.setText(title);

        WebView webView = findViewById(R.id.webview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        String url = getIntent().getStringExtra("web_url");
        // The WebView and URL go to JSHookAop.loadUrl first; the WebView's own loadUrl then loads
        // the page.
        JSHookAop.loadUrl(webView, url);
        webView.loadUrl(url);
        // The view is marked long-clickable, but LongClickBlocker consumes every long press, so no
        // text selection or context menu appears.
        webView.setLongClickable(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setOnLongClickListener(new LongClickBlocker());
    }

    @Override
    public final void initListener() {

    }
}
