/*
 * Shows a web page whose title, URL and share text come from the launching intent, with JavaScript
 * enabled and file and content access turned off. The share button sends the page to WeChat
 * through WxShareUtils, preferring a share URL and description saved in preferences, and records
 * whether WeChat was available. On destroy it records how long the page was open, measured from
 * the end of initView.
 */
package com.renvizo.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.SpUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.util.HashMap;

import helpers.Logger2;
import share.WxShareUtils;

@Route(path = "/main/h5WebView")
public class H5WebViewActivity extends BaseFullActivity {
    public static final int DEFAULT_CODE = 0;
    public String webTitle,webUrl,shareText;
    /**
     * Set at the end of initView and read in onDestroy to compute the time spent on the page.
     */
    public long startTime; 
    public SpUtils spUtils;
    @Override
    public final int getLayoutId() {
        return R.layout.main_activity_web_h5;
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void initListener() {

    } 

    @Override
    public final void initView() {
        spUtils = SPGlobal.getNameSPUtils();
        findViewById(R.id.app_web_return).setOnClickListener(v -> finish());
        TextView textView = findViewById(R.id.tv_web_title);
        webTitle = getIntent().getStringExtra("web_title");
        cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder().append("title = "), webTitle, "H5WebViewActivity"); 
        textView.setText(webTitle);
        final WebView webView = findViewById(R.id.webview);
        // Color.alpha(0) is 0, so the web view background is fully transparent.
        webView.setBackgroundColor(Color.alpha(0));
        webUrl =  getIntent().getStringExtra("web_url");
        shareText =  getIntent().getStringExtra("shared_text");
       
        // TextUtils.isEmpty covers both a missing extra and an empty string, so the title becomes
        // the share text in either case.
        if (TextUtils.isEmpty(shareText)) {
            shareText = webTitle;
        }
        webView.setLongClickable(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowContentAccess(false);
        webView.setOnLongClickListener(new H5LongClickConsumer());

        // The analytics hook is handed the same URL right before the WebView itself loads it.
        JSHookAop.loadUrl(webView, webUrl);
        webView.loadUrl(webUrl);
        findViewById(R.id.ivShare).setOnClickListener(v -> {
            // A second tap within 300ms only records the click and skips sharing.
            if (ClickUtils.isFastClick(300)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            String shareUrl = spUtils.preferences.getString("key_share_h5_url", "");
            // An empty saved share URL falls back to the page URL. The saved description defaults
            // to an empty string.
            if (TextUtils.isEmpty(shareUrl)) {
                shareUrl = webUrl;
            }
            String content = spUtils.preferences.getString("key_h5_content", "");
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.common_ic_logo);
            int weixinStatus = WxShareUtils.shareWebPage(shareUrl, shareText, content, bitmap);
            // A status of -1 is logged as no_weixin; any other value is logged as success.
            if (weixinStatus == -1) {
                HashMap<String, Object> pros = new HashMap<>();
                pros.put("status","no_weixin");
                Logger2.trackEvent("h5_activity_share", pros);
            } else {
                HashMap<String, Object> pros = new HashMap<>();
                pros.put("status","success");
                Logger2.trackEvent("h5_activity_share", pros);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        startTime = System.currentTimeMillis();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        HashMap<String, Object> hashMap = new HashMap<>();
        long duration = System.currentTimeMillis() - startTime;
        hashMap.put("duration",duration);
        // Rounds to the nearest second: 1499ms gives "1s" and 1500ms gives "2s".
        hashMap.put("durationStr", (duration + 500)/1000 + "s");
        Logger2.trackEvent("h5_activity_h5_page_duration", hashMap);
    }
}
