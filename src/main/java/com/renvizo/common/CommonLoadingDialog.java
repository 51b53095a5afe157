/*
 * Shows a full-screen loading dialog with a transparent window background, a spinner view and
 * optional tip text. The tip text may be set before or after the view exists: setTips stores it
 * and updates the TextView if one is bound, and onViewCreated applies any stored value. The
 * dismiss listener is held through a WeakReference and is delivered either from the Back key
 * handler or from onDismiss, depending on dismissOnBack. onDestroy stops the animation, runs
 * destroyCallback and drops the stored views, text and listener. Lifecycle and visibility
 * callbacks are also passed on to FragmentTrackHelper for analytics.
 */
package com.renvizo.common;

import AppLogger.Logger2;
import AppLogger.LogUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.renvizo.common.widget.CommonLoadingView;
import com.sensorsdata.analytics.android.autotrack.aop.FragmentTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;

public class CommonLoadingDialog extends DialogFragment {
    /**
     * Read in onCreateView to decide whether to install the Back handler, and again in each
     * onDismiss, so set it before the dialog is shown so that both places agree.
     */
    public boolean dismissOnBack;
    public String tips;
    public CommonLoadingView loadingView;
    public TextView tipsView;
    /**
     * Weak, so this dialog does not keep the listener's owner alive; a listener referenced only
     * here can be garbage-collected, and it is then skipped.
     */
    public WeakReference<DialogInterface.OnDismissListener> dismissListener;
    /**
     * Runs from onDestroy after the loading animation is stopped and before the other references
     * are cleared.
     */
    public Runnable destroyCallback;

    public final void setTips(String tips) {
        this.tips = tips;
        if (this.tipsView != null) {
            this.tipsView.setText(tips);
        }
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        Logger2.log("CommonLoadingDialog", "onAttach", null);
        super.onAttach(context);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        Dialog dialog = requireDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With dismissOnBack, Back dismisses and the listener is called from the key handler;
        // otherwise the listener is called from the fragment's onDismiss. Only one path is wired,
        // so it is not called twice.
        if (dismissOnBack) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        CommonLoadingDialog.this.dismiss();
                        DialogInterface.OnDismissListener listener =
                                dismissListener != null ? dismissListener.get() : null;
                        // The listener fires only while the fragment still has a context and is
                        // attached.
                        if (listener != null && getContext() != null && !isDetached()
                                && isAdded()) {
                            listener.onDismiss(dialog);
                        }
                        // Consuming Back keeps the dialog's default cancel handling from also
                        // running for this key; other keys return false and go on as usual.
                        return true;
                    }
                    return false;
                }
            });
        }

        Window window = dialog.getWindow();
        // The transparent background and the MATCH_PARENT size leave all visible styling to the
        // inflated layout.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        return inflater.inflate(R.layout.common_dialog_layout, container, false);
    }

    @Override
    public final void onDestroy() {
        Logger2.log("CommonLoadingDialog", "onDestroy", null);

        if (loadingView != null) {
            // The animation is stopped before the reference is dropped, because after that no
            // reference remains to stop it.
            loadingView.stopLoading();
            loadingView = null;
        }

        if (destroyCallback != null) {
            destroyCallback.run();
        }

        dismissListener = null;
        tipsView = null;
        tips = null;

        super.onDestroy();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        Logger2.log("CommonLoadingDialog", "onDetach", null);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger2.log("CommonLoadingDialog", "onViewCreated", null);
        // Both ids must exist in common_dialog_layout; a missing one leaves null, which throws at
        // setGravity or startLoading.
        loadingView = view.findViewById(R.id.loading_view);
        tipsView = view.findViewById(R.id.tv_tips);
        tipsView.setGravity(Gravity.CENTER);
        // Applies any tips that setTips stored before the view existed.
        if (tips != null) {
            tipsView.setText(tips);
        }
        loadingView.startLoading();
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * Does nothing when the fragment is not added or its manager is gone, destroyed or past saving
     * state, and otherwise uses dismissAllowingStateLoss. Callers therefore need not check the
     * lifecycle before calling it.
     */
    public final void safeDismiss() {
        try {
            // 检查Fragment状态
            if (isAdded() && !isDetached() && getFragmentManager() != null
                    && !getFragmentManager().isDestroyed() && !getFragmentManager().isStateSaved()) {
                dismissAllowingStateLoss();
            }
        } catch (Exception e) {
            // 捕获所有异常，防止崩溃
            LogUtils.logError(e, new StringBuilder("Error dismissing dialog: "), "CommonLoadingDialog", null);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // With dismissOnBack set, dismissals that do not come from Back, such as safeDismiss, do
        // not reach the listener through this path.
        if (!dismissOnBack) {
            DialogInterface.OnDismissListener listener =
                    dismissListener != null ? dismissListener.get() : null;
            if (listener != null && getContext() != null && !isDetached()
                    && isAdded()) {
                listener.onDismiss(dialogInterface);
            }
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // A null listener clears any previous one.
        dismissListener = listener != null ? new WeakReference<>(listener) : null;
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each of these tracked overrides calls the superclass first and then reports the event to
        // FragmentTrackHelper.
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public final void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
