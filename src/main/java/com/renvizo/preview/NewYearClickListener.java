/*
 * On click, builds from the "/main/newYearH5WebView" route path a request carrying
 * WebUrls.newYearUrl as web_url, "shootpage_filter" as key_from, a title and share text, and calls
 * navigation() on it. It then records shootPage_filterEvent_click with eventName "newyear" and
 * passes the view to the analytics auto-track helper.
 */
package com.renvizo.preview;

import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;

import config.WebUrls;
import support.LogUtils;

public final class NewYearClickListener implements View.OnClickListener {
    @Override
    @SensorsDataInstrumented
    public final void onClick(View view) {
        ARouter.getInstance().build("/main/newYearH5WebView").withString("web_url", WebUrls.newYearUrl).withString("key_from", "shootpage_filter").withString("web_title", "新年活动").withString("shared_text", "分享文案").navigation();
        HashMap hashMap = new HashMap();
        hashMap.put("eventName", "newyear");
        LogUtils.trackEventWithProps("shootPage_filterEvent_click", hashMap);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
