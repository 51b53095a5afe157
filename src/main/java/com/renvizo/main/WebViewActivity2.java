/*
 * Offers a web page activity, routed at /main/webView2, that extends BaseActivity instead of
 * BaseFullActivity. It reads the same web_title and web_url extras as WebViewActivity. Unlike that
 * screen, it finishes configuring the WebView before loading: file and content access are on,
 * cross-origin access from file URLs is off, and a plain WebViewClient is installed.
 */
package com.renvizo.main;

import android.graphics.Color;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvizo.base.activity.BaseActivity;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import logging.Logger2;

@Route(path = "/main/webView2")
public class WebViewActivity2 extends BaseActivity {

    @Override
    public final int getLayoutId() {
        return R.layout.main_activity_web2;
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void initView() {
        findViewById(R.id.app_web_return).setOnClickListener(view -> finish());
        TextView tvTitle = findViewById(R.id.tv_web_title);
        String title = getIntent().getStringExtra("web_title");
        Logger2.info("WebViewActivity2", "title = " + title);
        tvTitle.setText(title);
        WebView webView = findViewById(R.id.webview);
        // Every setting below is applied before loadUrl. No long-press blocker is set, so default
        // long-press behaviour is kept.
        WebSettings webSettings = webView.getSettings();
        // 允许 JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 允许访问文件
        webSettings.setAllowFileAccess(true);
        // 文件 URL 中的脚本不能访问其他文件或来源
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // 允许 Content URLs(content://)
        webSettings.setAllowContentAccess(true);
        // 设置 WebViewClient 来处理页面加载
        webView.setWebViewClient(new WebViewClient());
        webView.setBackgroundColor(Color.TRANSPARENT);
        String url = getIntent().getStringExtra("web_url");
        JSHookAop.loadUrl(webView, url);
        webView.loadUrl(url);
    }

    @Override
    public final void initListener() {

    }
}
