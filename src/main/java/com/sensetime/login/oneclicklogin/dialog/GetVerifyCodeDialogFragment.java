/*
 * Shows a full-screen, undimmed dialog that hosts a WebView already built by a CaptchaPreloader.
 * show() checks the FragmentManager and the preloader, then parks the preloader and callback in
 * static fields. initView() moves them into instance fields, clears the statics, moves the WebView
 * into the dialog's container and binds a load-failure callback that shows a toast and closes the
 * dialog. onDestroyView() unbinds, detaches the WebView and releases the preloader, while
 * onCreate() and onDismiss() handle recreation and leftover statics.
 */
package com.sensetime.login.oneclicklogin.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renvizo.base.dialog.BaseDialogFragment;
import com.renvizo.common.utils.LogUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.common.widget.CustomWebView;
import com.sensetime.login.R;

import captcha.CaptchaPreloadTask;
import captcha.CaptchaPreloader;
import captcha.ICaptchaCallback;

/**
 * 获取验证码弹窗
 * 承载预加载的 WebView
 */
public class GetVerifyCodeDialogFragment extends BaseDialogFragment {

    /**
     * Also used as the fragment tag, so findFragmentByTag(TAG) in show() finds an instance that is
     * already added.
     */
    private static final String TAG = "GetVerifyCodeDialog";

    /**
     * Copied from pendingPreloader in initView(); null before that and again after
     * onDestroyView().
     */
    @Nullable
    public CaptchaPreloader preloader;

    @Nullable
    public ResultCallback callback;

    @Nullable
    public CustomWebView webView;

    public interface ResultCallback {
        void onResult(@Nullable String result);
    }

    // show() 与 initView() 之间通过静态引用传递
    @Nullable
    public static CaptchaPreloader pendingPreloader;
    @Nullable
    public static ResultCallback pendingCallback;

    /**
     * Returns without showing in three cases: state already saved, a fragment with TAG already
     * present, or a preloader without a WebView. The statics are written only after every check
     * passes.
     */
    public static void show(@NonNull FragmentManager fm, @NonNull CaptchaPreloader preloader,
                            @Nullable ResultCallback callback) {
        Fragment existing = fm.findFragmentByTag(TAG);
        LogUtils.info(TAG, "show requested, stateSaved=" + fm.isStateSaved()
                + ", existingFragment=" + (existing != null)
                + ", captchaReady=" + preloader.state.captchaReady);
        // DialogFragment.show() commits a transaction, and a commit after state is saved throws
        // IllegalStateException, so the request is dropped instead.
        if (fm.isStateSaved()) {
            LogUtils.warn(TAG, "show aborted: FragmentManager state is already saved", null);
            return;
        }
        // 弹窗已存在时不重复显示
        if (existing != null) {
            LogUtils.warn(TAG, "show aborted: dialog already exists, fragment=" + existing, null);
            return;
        }
        // preloader 没有 WebView 时不弹窗
        if (preloader.webView == null) {
            LogUtils.error(TAG, "show aborted: preloader has no webView", null);
            return;
        }
        // Set just before show(); initView() takes them and clears them when the view is built.
        pendingPreloader = preloader;
        pendingCallback = callback;
        GetVerifyCodeDialogFragment dialogFragment = new GetVerifyCodeDialogFragment();
        LogUtils.info(TAG, "show executing dialogFragment.show()");
        dialogFragment.show(fm, TAG);
    }

    public GetVerifyCodeDialogFragment() {
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.dialog_get_verify_code;
    }

    @Override
    public final float getDimAmount() {
        // Zero dim leaves the content behind the dialog undarkened.
        return 0f;
    }

    @Override
    public final int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public final int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public final int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public final boolean isCanceledOnTouchOutside() {
        // Touching outside does not cancel; with MATCH_PARENT width and height the dialog covers
        // the whole window.
        return false;
    }

    @Override
    public final boolean isHideNavigationBar() {
        return true;
    }

    @Override
    public final void initView(View rootView) {
        super.initView(rootView);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Zero removes the window enter and exit animations.
                window.setWindowAnimations(0);
            }
        }
        // Takes the pending pair and clears the statics at once, so a later show() or onDismiss()
        // never sees this instance's preloader.
        preloader = pendingPreloader;
        callback = pendingCallback;
        pendingPreloader = null;
        pendingCallback = null;

        FrameLayout layoutWebContainer = rootView.findViewById(R.id.layout_web_container);

        // Null when the system recreated the fragment or the statics were cleared before this ran;
        // the dialog then closes itself.
        if (preloader == null) {
            LogUtils.error(TAG, "initView: preloader missing, dismiss", null);
            dismissSafely();
            return;
        }

        CustomWebView webView = preloader.webView;
        if (webView == null) {
            LogUtils.error(TAG, "initView: preloader has no webView, dismiss", null);
            dismissSafely();
            return;
        }

        // 移除旧 WebView 从原父容器（如果有），并添加到 dialog 的容器中
        ViewGroup oldParent = (ViewGroup) webView.getParent();
        // A view can have only one parent, so the WebView is removed from its old parent before
        // being added to fill this container. Nothing changes when it is already in this
        // container.
        if (oldParent != layoutWebContainer) {
            if (oldParent != null) {
                oldParent.removeView(webView);
            }
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            layoutWebContainer.addView(webView, lp);
        }

        this.webView = webView;

        // 绑定 UI 回调
        preloader.callbacks = new ICaptchaCallback() {
            @Override
            public void onLoadFailed() {
                LogUtils.warn(TAG, "[SLIDE_DIAG] callbacks.onLoadFailed received from preloader, isAdded=" + GetVerifyCodeDialogFragment.this.isAdded(), null);
                if (!GetVerifyCodeDialogFragment.this.isAdded()) return;
                ToastUtils.showShortCenterToast(getString(com.renvizo.base.R.string.base_captcha_web_load_failed));
                dismissSafely();
            }
        };

        // 预加载任务待执行时在此触发执行
        if (preloader.state.taskPending) {
            // Posted only after the callbacks are bound, so a load failure during the task reaches
            // this dialog.
            preloader.post(new CaptchaPreloadTask(preloader, 0));
        }
        com.tencent.mm.opensdk.channel.LogUtilsHelpers.appendAndLogInfo(new StringBuilder("initView: bound preloader, captchaReady="),
                preloader.state.captchaReady, TAG);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建时已没有可用的 preloader，直接关闭弹窗
        if (savedInstanceState != null && pendingPreloader == null) {
            LogUtils.warn(TAG, "onCreate: restored without preloader, dismiss", null);
            dismissAllowingStateLoss();
        }
    }

    public boolean ready = false;

    @Override
    public final void onDestroyView() {
        // 解除回调绑定
        if (preloader != null) {
            preloader.callbacks = null;
        }
        // Detaching leaves the WebView without a parent, so a later addView elsewhere does not
        // fail.
        if (webView != null && webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView = null;
        // Activity 未结束时释放 preloader
        if (preloader != null && getActivity() != null && !getActivity().isFinishing()) {
            preloader.release();
        }
        preloader = null;
        super.onDestroyView();
    }

    @Override
    public final void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // 兜底清理残留的静态引用
        if (pendingPreloader != null || pendingCallback != null) {
            LogUtils.warn(TAG, "onDismiss: clearing stale static refs", null);
            pendingPreloader = null;
            pendingCallback = null;
        }
    }

    /**
     * Uses dismissAllowingStateLoss() so it works even after state is saved. It does nothing when
     * the fragment is not added, which makes repeated calls from initView() and the failure
     * callback harmless.
     */
    public final void dismissSafely() {
        if (!isAdded()) {
            LogUtils.warn(TAG, "dismissDialogSafely skipped: fragment not added", null);
            return;
        }
        LogUtils.info(TAG, "dismissDialogSafely: dismissAllowingStateLoss");
        dismissAllowingStateLoss();
    }
}
