/*
 * Hosts a web page in a fragment with a title bar, a back button and a loading spinner, all set
 * from the arguments that create packs into a bundle. initView reads those arguments, configures
 * the WebView, starts the load and attaches the WebViewClient. The client drives the shared
 * loading state. onPageStarted arms a 20-second timeout and the spinner, and onPageFinished
 * cancels them. Main-frame errors or an expired timeout go to handleLoadError, which reports
 * failure through a toast shown once per view. When scroll hiding is requested, the action bar
 * starts transparent and fades in or out by scroll direction, and onDestroyView cancels pending
 * callbacks and tears down the WebView.
 */
package com.renvizo.base.widget;

import AppLogger.Logger2;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.fly.commons.LogHelpers;

import com.blankj.utilcode.util.NetworkUtils;
import com.renvizo.base.R;
import com.renvizo.base.dialog.CommonLoadingWithBgDialog;
import com.renvizo.base.fragment.BaseFragment;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.common.widget.CommonLoadingView;
import com.renvizo.common.widget.CustomWebView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class WebViewBlackBarFragment extends BaseFragment {
    private static final String TAG = "WebViewBlackBarFragment";
    private static final int RETRY_MAX_COUNT = 0;
    /**
     * Milliseconds that startLoadTimeout waits after onPageStarted before a page still loading is
     * treated as failed; onPageFinished or a main-frame error cancels it first.
     */
    private static final int LOAD_TIMEOUT_MS = 20000;
    protected CustomWebView mWebView;
    protected String mUrl;
    protected String mTitle;
    private View mActionBar;
    /**
     * Starts true; initView sets it false when scroll hiding is on, and the two fade methods flip
     * it as a fade starts, so scroll callbacks don't restart the same fade.
     */
    private boolean mIsActionBarShow = true;
    private View mBackView;
    private CommonLoadingView mProgressView;

    /**
     * True during a fade; both fade methods return early while it is set, so a direction change
     * within the 100 ms fade is dropped until onAnimationEnd clears it.
     */
    private boolean mAnimationRun;
    /**
     * Limits showToast to one toast per view; reset in initView and onDestroyView.
     */
    private boolean mIsShowed;
    private int mRetryCount = 0;
    /**
     * Set by onPageStarted, cleared on finish, main-frame error or timeout; the timeout runnable
     * acts only while this is still true.
     */
    private boolean mIsPageLoading = false;
    private CommonLoadingWithBgDialog mPageLoadingDialog;
    private Runnable mTimeoutRunnable;
    /**
     * Set by any received error, subresources included, so the following onPageFinished shows the
     * failure toast; cleared at each page start and after each finish.
     */
    private boolean mOnLoadError = false;
    private long mLoadStartTime = 0;
    /**
     * Built with the constructing thread's Looper; it carries both the load timeout and the
     * delayed retry, which is why onDestroyView clears all of its messages.
     */
    private final Handler mTimeoutHandler = new Handler();
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Each navigation restarts the clock and the timeout; startLoadTimeout cancels any
            // earlier runnable first, so only one is pending at a time.
            mIsPageLoading = true;
            mOnLoadError = false;
            mLoadStartTime = System.currentTimeMillis();
            startLoadTimeout();
            showLoading(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // An error seen during this load, even for an image or script, shows the toast once
            // the page finishes.
            if (mOnLoadError) {
                showToast();
            }
            mOnLoadError = false;

            // Elapsed time since the latest onPageStarted, e.g. a start at 1000 and a finish at
            // 1450 logs 450.
            long loadTime = System.currentTimeMillis() - mLoadStartTime;
            LogHelpers.appendAndLogInfo(new StringBuilder("页面加载完成: ").append(url)
                            .append(", 耗时: ").append(loadTime), "ms",
                    TAG, null);

            mIsPageLoading = false;
            cancelLoadTimeout();
            showLoading(false);
        }

        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request,
                                          WebResourceError error) {
            super.onReceivedError(view, request, error);

            Logger2.logError(TAG,"WebView error: " + error.toString(), null);
            // Only main-frame failures end the load and go through handleLoadError; subresource
            // failures are logged as warnings and only set mOnLoadError.
            boolean isMainFrame = request.isForMainFrame();
            if (isMainFrame) {
                String errorMsg = "WebView加载错误 - Code: " + error.getErrorCode() +
                        ", Description: " + error.getDescription() +
                        ", URL: " + request.getUrl();
                Logger2.logError(TAG,errorMsg, null);

                // Cleared before cancelling, so a timeout runnable that is already running or
                // queued does nothing.
                mIsPageLoading = false;
                cancelLoadTimeout();
                handleLoadError(errorMsg);
            } else {
                Logger2.logWarning(TAG,"资源加载错误: " + request.getUrl() + " - " + error.getDescription(), null);
            }
            mOnLoadError = true;
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }
    };

    /**
     * Stores every option under the keys initView reads back; hideActionBarWhenScroll only takes
     * effect when the url is non-empty.
     */
    public static Fragment create(String url, String title, boolean hideActionBar, boolean hideActionBarWhenScroll, boolean hideBackView) {
        Fragment fragment = new WebViewBlackBarFragment();
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putString("web_title", title);
        bundle.putBoolean("web_hide_action_bar_when_scroll", hideActionBarWhenScroll);
        bundle.putBoolean("web_hide_action_bar", hideActionBar);
        bundle.putBoolean("web_hide_back_view", hideBackView);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void initView(View view, LayoutInflater inflater) {
        // Expects arguments to be set, as create does, since they are read below without a null
        // check.
        mBackView = findViewById(com.renvizo.base.R.id.app_web_return);
        mProgressView = (CommonLoadingView) findViewById(R.id.progress_view);
        mBackView.setOnClickListener(v -> {
            finishActivitySafely();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        TextView tvTitle = (TextView) findViewById(com.renvizo.base.R.id.tv_web_title);
        mActionBar = findViewById(com.renvizo.base.R.id.preview_relativelayout);
        Bundle arguments = getArguments();
        mTitle = arguments.getString("web_title");
        LogHelpers.appendAndLogDebug(new StringBuilder("title = "), mTitle, TAG);
        tvTitle.setText(mTitle);

        mWebView = (CustomWebView) findViewById(com.renvizo.base.R.id.webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLoadWithOverviewMode(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        mUrl = arguments.getString("web_url");
        boolean hideActionBar = arguments.getBoolean("web_hide_action_bar", false);
        boolean hideBackView = arguments.getBoolean("web_hide_back_view", false);
        // With the bar shown, the WebView is pushed down by common_96dp so the bar does not cover
        // the page; with it hidden, content starts at the top.
        if (hideActionBar) {
            mActionBar.setVisibility(View.GONE);
            mWebView.setMarginTop(0);
        } else {
            mActionBar.setVisibility(View.VISIBLE);
            mWebView.setMarginTop(getResources().getDimensionPixelOffset(R.dimen.common_96dp));
        }
        if (hideBackView) {
            mBackView.setVisibility(View.GONE);
        } else {
            mBackView.setVisibility(View.VISIBLE);
        }
        boolean hideActionBarWhenScroll = arguments.getBoolean("web_hide_action_bar_when_scroll", false);

        LogHelpers.appendAndLogInfo(new StringBuilder("WebView url is : "), mUrl, TAG, null);
        // Loading and the spinner start only for a non-empty url; an empty one leaves the WebView
        // blank.
        boolean hasUrl = !TextUtils.isEmpty(mUrl);
        if (hasUrl) {
            mWebView.loadUrl(mUrl);
            showLoading(true);
            mRetryCount = 0;
        }
        mIsShowed = false;

        // Scroll hiding starts with the bar fully transparent and flagged hidden; scrolling down
        // (scrollY growing) fades it in, and scrolling back up to exactly 0 fades it out.
        if (hideActionBarWhenScroll && hasUrl) {
            mActionBar.setAlpha(0.0f);
            mIsActionBarShow = false;
            mWebView.setOnScrollChangeListener((webView, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                if (scrollY < oldScrollY) {
                    if (scrollY == 0 && mIsActionBarShow) {
                        hideActionBar();
                    }
                }
                LogHelpers.appendAndLogDebug(
                        new StringBuilder("OnScrollChangeListener: ").append(scrollY)
                                .append(", old = ").append(oldScrollY)
                                .append(", isActionBarShow = "), mIsActionBarShow,
                        TAG, null);
                if (scrollY > oldScrollY) {
                    if (!mIsActionBarShow) {
                        showActionBar();
                    }
                }
            });
        }
        mWebView.setWebViewClient(mWebViewClient);
    }

    @Override
    public int getContentView() {
        return R.layout.base_fragment_web_black_action_bar;
    }

    /**
     * Fades the bar from opaque to transparent over 100 ms; ignored while another fade runs, and
     * only onAnimationEnd clears the guard.
     */
    public void hideActionBar() {
        if (mAnimationRun) {
            return;
        }
        mIsActionBarShow = false;
        mAnimationRun = true;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mActionBar, "alpha", 1.0f, 0.0f).setDuration(100L);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(@NonNull Animator animation) {
            }

            @Override
            public final void onAnimationEnd(@NonNull Animator animation) {
                mAnimationRun = false;
            }

            @Override
            public final void onAnimationCancel(@NonNull Animator animation) {
            }

            @Override
            public final void onAnimationRepeat(@NonNull Animator animation) {
            }
        });
        objectAnimator.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops both a pending timeout and a pending retry so neither runs against the destroyed
        // WebView.
        mTimeoutHandler.removeCallbacksAndMessages(null);
        mTimeoutRunnable = null;
        if (mWebView != null) {
            // Loads an empty page and clears history before detaching the view from its parent and
            // destroying it.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
        }
        mRetryCount = 0;
        mIsShowed = false;
    }

    /**
     * Called for main-frame errors and for the timeout. It does nothing when the fragment is not
     * visible. Otherwise it either schedules a retry 2 s later on the timeout handler, or stops
     * loading, cancels the timeout and shows the toast.
     */
    private void handleLoadError(String errorMessage) {
        if (!isFragmentValid()) {
            return;
        }

        Logger2.logError(TAG,"处理加载错误: " + errorMessage + ", 重试次数: " + mRetryCount, null);

        // With RETRY_MAX_COUNT at 0 no retry is scheduled and the error is reported at once
        if (mRetryCount < RETRY_MAX_COUNT) {
            mRetryCount++;
            Logger2.logInfo(TAG,"开始第 " + mRetryCount + " 次重试", null);

            showLoading(true);

            // The delayed task checks visibility again, since the fragment may be hidden during
            // the 2000 ms wait.
            mTimeoutHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    if (isFragmentValid()) {
                        retryLoadUrl();
                    }
                }
            }, 2000);
        } else {
            mOnLoadError = true;
            mWebView.stopLoading();
            cancelLoadTimeout();
            showToast();
        }
    }

    /**
     * Reloads the current page. Without a url nothing happens; with no network it sets the error
     * flag and shows the no-network toast directly, outside showToast's once-only guard.
     */
    private void retryLoadUrl() {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }

        if (!NetworkUtils.isConnected()) {
            mOnLoadError = true;
            ToastUtils.show(getString(R.string.commons_tips_not_net_failed));
            return;
        }
        mWebView.reload();
    }

    /**
     * Uses isVisible, so a fragment that is hidden or not attached counts as invalid and error
     * handling is skipped.
     */
    private boolean isFragmentValid() {
        return isVisible();
    }

    /**
     * Toggles visibility and the spinner animation together, so a hidden spinner is also stopped.
     */
    private void showLoading(boolean flag) {
        if (flag) {
            mProgressView.setVisibility(View.VISIBLE);
            mProgressView.startLoading();
        } else {
            mProgressView.setVisibility(View.GONE);
            mProgressView.stopLoading();
        }
    }

    /**
     * Replaces any existing dialog with a new one shown in the child fragment manager under the
     * tag page_loading; a failure while showing is logged, not thrown.
     */
    private void showPageLoadingDialog(String tips) {
        try {
            dismissPageLoadingDialog();

            mPageLoadingDialog = new CommonLoadingWithBgDialog();
            mPageLoadingDialog.setTips(tips);
            mPageLoadingDialog.show(getChildFragmentManager(), "page_loading");
        } catch (Exception e) {
            Logger2.logErrorMessage("showPageLoadingDialog error :" + e.getMessage());
        }
    }

    /**
     * Dismisses only a dialog that is added; the reference is cleared in finally even if dismissal
     * throws.
     */
    private void dismissPageLoadingDialog() {
        if (mPageLoadingDialog != null && mPageLoadingDialog.isAdded()) {
            try {
                mPageLoadingDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
            } finally {
                mPageLoadingDialog = null;
            }
        }
    }

    /**
     * Replaces any pending timeout with a new runnable. If the page is still loading after
     * LOAD_TIMEOUT_MS, the runnable marks loading over and passes a timeout message to
     * handleLoadError.
     */
    private void startLoadTimeout() {
        cancelLoadTimeout();

        mTimeoutRunnable = () -> {
            if (mIsPageLoading) {
                Logger2.logError(TAG,"页面加载超时 (" + LOAD_TIMEOUT_MS + "ms)", null);
                mIsPageLoading = false;
                handleLoadError("页面加载超时，请检查网络连接");
            }
        };

        mTimeoutHandler.postDelayed(mTimeoutRunnable, LOAD_TIMEOUT_MS);
        Logger2.logInfo(TAG,"启动超时检查，超时时间: " + LOAD_TIMEOUT_MS + "ms", null);
    }

    /**
     * Repeat calls are harmless: only the first call after startLoadTimeout removes and logs, and
     * later calls find mTimeoutRunnable null.
     */
    private void cancelLoadTimeout() {
        if (mTimeoutRunnable != null) {
            mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
            mTimeoutRunnable = null;
            Logger2.logTimeoutCancelled(TAG);
        }
    }

    /**
     * Shows the network failure message at most once until mIsShowed is reset.
     */
    private void showToast() {
        if (!mIsShowed) {
            ToastUtils.show(getString(R.string.commons_tips_not_net_failed));
            mIsShowed = true;
        }
    }

    /**
     * Mirror of hideActionBar: fades the bar from transparent to opaque over 100 ms under the same
     * mAnimationRun guard.
     */
    public void showActionBar() {
        if (mAnimationRun) {
            return;
        }
        mIsActionBarShow = true;
        mAnimationRun = true;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mActionBar, "alpha", 0.0f, 1.0f).setDuration(100L);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationStart(@NonNull Animator animation) {
            }

            @Override
            public final void onAnimationEnd(@NonNull Animator animation) {
                mAnimationRun = false;
            }

            @Override
            public final void onAnimationCancel(@NonNull Animator animation) {
            }

            @Override
            public final void onAnimationRepeat(@NonNull Animator animation) {
            }
        });
        objectAnimator.start();
    }
}
