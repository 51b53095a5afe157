/*
 * Hosts a web page fragment in a full-screen routed activity. onCreate reads the page URL and
 * related extras from the launching Intent and builds the fragment with them. It hands the
 * fragment a page-load listener, the caller id and an upload manager, then places it in the
 * webViewContent container, or finishes at once when the URL is empty. A static helper shows a
 * background image and loading dialog, and hides both 200 ms later through a posted task, while
 * back presses finish the activity. The callbacks hold the activity only through WeakReference,
 * and onDestroy clears the posted tasks, the dialog, the back callback, the fragment's references
 * and the upload manager.
 */
package com.renvizo.preview;

import androidx.activity.OnBackPressedCallback;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.base.dialog.CommonLoadingWithBgDialog;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.preview.fragment.H5WebFragment;
import com.renvizo.preview.utils.OssUploadManager2;

import java.lang.ref.WeakReference;

import logging.FLogger;

/**
 * Registered with the router under this path, so other code can open it by path string.
 */
@Route(path = "/preview/H5Container")
public class H5ContainerActivity extends BaseFullActivity {

    /**
     * Filled from Intent extras in onCreate; url alone decides whether a page is loaded at all.
     */
    public String url;
    public String title;
    public String gameplayId;
    public boolean autoPlay;
    /**
     * Kept so onDestroy can disable and remove it, after which it is null.
     */
    public BackPressedCallback backPressedCallback;
    public String imagePath;
    /**
     * setLoadingVisible and HideBackgroundTask use it directly, so they need it set: after
     * initView and before onDestroy nulls it.
     */
    public ImageView backgroundView;
    // H5WebFragment 使用的OSS上传处理器
    public OssUploadManager2 webBridge;
    // Loading Dialog
    public CommonLoadingWithBgDialog loadingDialog;
    
    // Handler
    public final Handler handler = new Handler();

    // Intent来源追踪信息
    public String callerActivityId; // 调用者Activity的唯一ID


    /**
     * 页面加载监听器实现类
     * 使用静态内部类和WeakReference避免内存泄漏
     */
    public static final class ActivityFragmentCallback implements H5WebFragment.PageLoadListener {
        public final WeakReference<H5ContainerActivity> activityRef;

        public ActivityFragmentCallback(H5ContainerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    }

    /** Back closes the page: the activity finishes (held weakly, like the other callbacks). */
    public static final class BackPressedCallback extends OnBackPressedCallback {
        public final WeakReference<H5ContainerActivity> activityRef;

        public BackPressedCallback(H5ContainerActivity activity) {
            // Passing true enables the callback on creation, so it takes back presses as soon as
            // it is registered.
            super(true);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleOnBackPressed() {
            H5ContainerActivity activity = activityRef.get();
            // Does nothing once the activity has been collected, and skips a second finish while
            // one is already in progress.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * 延迟隐藏背景任务
     * 使用静态内部类避免持有外部类引用
     */
    public static final class HideBackgroundTask implements Runnable {
        public final WeakReference<H5ContainerActivity> activityRef;

        public HideBackgroundTask(H5ContainerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void run() {
            H5ContainerActivity activity = activityRef.get();
            // Checks isDestroyed as well as isFinishing because the task runs 200 ms after
            // posting, and the activity may be gone by then.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.backgroundView.setVisibility(View.GONE);
                activity.dismissLoading();
            }
        }
    }

    /**
     * 设置页面加载状态的UI
     * 统一管理背景显示/隐藏和Loading弹窗
     *
     * @param visible true-显示加载UI, false-隐藏加载UI
     */
    public static void setLoadingVisible(H5ContainerActivity activity, boolean visible) {
        // With false nothing is hidden at once: a HideBackgroundTask is posted on the activity's
        // handler and, 200 ms later, hides the background and dismisses the dialog together.
        if (visible) {
            // 显示背景
            activity.backgroundView.setVisibility(View.VISIBLE);

            // Any existing dialog is dismissed first, so repeated calls with true leave at most
            // one dialog tagged page_loading; exceptions from showing it are swallowed and leave
            // the background visible.
            try {
                // 显示Loading Dialog，关闭已有弹窗
                activity.dismissLoading();
                activity.loadingDialog = new CommonLoadingWithBgDialog();
                activity.loadingDialog.setTips("加载中...");
                activity.loadingDialog.show(activity.getSupportFragmentManager(), "page_loading");
            } catch (Exception ignored) {

            }
        } else {
            // 延迟隐藏背景
            // 关闭Loading Dialog也统一在这里处理
            activity.handler.postDelayed(new HideBackgroundTask(activity),200);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.preview_activity_h5_container;
    }

    @Override
    public final void initData() {

    }

    @Override
    public final void initView() {
        // backgroundView is set only here, so it stays null until initView runs.
        backgroundView = findViewById(R.id.ivBackground);
    }

    @Override
    public final void initListener() {

    }

    /**
     * 关闭Loading Dialog
     */
    public final void dismissLoading() {
        // Only a dialog that is added is dismissed; dismissAllowingStateLoss avoids a state-loss
        // exception, and finally clears the field even if dismiss throws.
        if (loadingDialog != null && loadingDialog.isAdded()) {
            try {
                loadingDialog.dismissAllowingStateLoss();
            } catch (Exception ignored) {
            } finally {
                loadingDialog = null;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 从Intent中获取参数
        Intent intent = getIntent();
        // Missing extras give null strings and false for autoPlay; only a null or empty url stops
        // loading below.
        url = intent.getStringExtra("extra_url");
        title = intent.getStringExtra("extra_title");
        gameplayId = intent.getStringExtra("extra_gameplay_id");
        autoPlay = intent.getBooleanExtra("extra_auto_play", false);
        imagePath = intent.getStringExtra("extra_image_path");

        // 解析Intent来源追踪信息
        callerActivityId = intent.getStringExtra("caller_activity_id");

        FLogger.i("H5ContainerActivity", "解析Intent参数 - CallerActivityId: " + callerActivityId, null);

        // 初始化 OnBackPressedCallback
        backPressedCallback = new BackPressedCallback(this);
        // Registering with this activity as lifecycle owner ties the callback to its lifecycle;
        // onDestroy also removes it explicitly.
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        FLogger.i("H5ContainerActivity", "onCreate - url: " + url + ", title: " + title + ", entranceId: , imagePath: " + imagePath, null);

        if (!TextUtils.isEmpty(url)) {
            // The four extras go to the fragment factory, and the listener, caller id and upload
            // manager are set through setters before the transaction commits.
            H5WebFragment h5WebFragment = H5WebFragment.newInstance(url, gameplayId, autoPlay, imagePath);
            h5WebFragment.setPageLoadListener(new ActivityFragmentCallback(this));
            h5WebFragment.setCallerActivityId(callerActivityId);
            FLogger.i("H5ContainerActivity", "设置H5Fragment的CallerActivityId: " + callerActivityId, null);

            // 创建并传递OSS上传处理器给H5Fragment
            if (webBridge == null) {
                // Created only if not already set; onDestroy cancels it and clears its callback.
                webBridge = new OssUploadManager2();
            }
            // The transaction below uses replace with tag h5_fragment, so the container holds one
            // such fragment, which onDestroy finds by that tag.
            h5WebFragment.setOssUploadHelper(webBridge);

            // 将Fragment添加到容器
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.webViewContent, h5WebFragment, "h5_fragment")
                    .commitAllowingStateLoss();
        } else {
            FLogger.w("H5ContainerActivity", "URL is empty, cannot load H5 page", null);
            // No fragment is added on this path, so onDestroy finds no h5_fragment and only clears
            // fields.
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // 清理Handler中的所有延迟任务，避免Activity销毁后仍执行
        if (handler != null) {
            // 使用 null 清理所有消息和延迟任务
            handler.removeCallbacksAndMessages(null);
        }

        // 关闭Loading Dialog
        dismissLoading();

        // 释放 OnBackPressedCallback 引用
        if (backPressedCallback != null) {
            // Disabled first, then detached from the dispatcher, then the field is dropped.
            backPressedCallback.setEnabled(false);
            backPressedCallback.remove();
            backPressedCallback = null;
        }

        // 清理Fragment中的回调
        H5WebFragment fragment = (H5WebFragment) getSupportFragmentManager().findFragmentByTag("h5_fragment");
        if (fragment != null) {
            // Clearing these leaves the fragment without references back to this activity's
            // listener or upload manager.
            fragment.setPageLoadListener(null);
            fragment.setOssUploadHelper(null);
        }

        // 清理OSS上传管理器，取消正在执行的上传任务，防止资源泄漏
        if (webBridge != null) {
            // This is the same manager instance the fragment was given, so cancel acts on whatever
            // it started through it.
            webBridge.cancel();
            webBridge.setCallback(null);
            webBridge = null;
        }
        
        // Cleared after the handler queue was emptied above, so no pending HideBackgroundTask can
        // reach it.
        backgroundView = null;
        
        // 取消所有吐司，防止Activity泄漏
        ToastUtils.cancelAll();
    }
}
