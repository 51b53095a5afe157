package com.renvizo.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.renvizo.common.utils.ToastUtils;

/**
 * Opens a Xiaohongshu link (follow the account, write a post) in the Xiaohongshu app; once it
 * opened, TASK runs (answers the page and remembers the task for the return). Without the app a
 * toast says so.
 */
public final class XhsLinkTask implements Runnable {
    public final NewYearH5WebViewActivity.JsBridge bridge;
    public final String schemeUrl;
    public final Runnable task;

    public XhsLinkTask(NewYearH5WebViewActivity.JsBridge bridge, String schemeUrl, Runnable task) {
        this.bridge = bridge;
        this.schemeUrl = schemeUrl;
        this.task = task;
    }

    @Override
    public void run() {
        NewYearH5WebViewActivity activity = bridge.getActivity();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemeUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("请先安装小红书", Toast.LENGTH_SHORT);
            return;
        }
        task.run();
    }
}
