/*
 * Shows a short status tip with an icon and an optional reason line, and closes itself 1400 ms
 * after its view is created. Callers use show2 to add a new instance under the tag "saveTips", or
 * replaceAndShow to dismiss the dialog already under that tag and show the new one 100 ms later on
 * the main thread. The auto-close is an AutoDismissTask posted on the main looper and removed
 * again in both onDestroyView and onDestroy. The static delayHandler is shared by all
 * replaceAndShow calls.
 */
package com.renvizo.base.dialog;

import logging.LogUtils;
import logging.Logger2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renvizo.base.R;
import com.renvizo.common.utils.DensityUtils;

import java.lang.ref.WeakReference;

/**
 * 自动消失的提示窗口
 * 1. 自动关闭任务通过 WeakReference 持有 Dialog
 * 2. 显示与关闭时捕获异常
 * 3. 使用 dismissAllowingStateLoss 关闭
 */
public class SaveMediaTipsDialog extends BaseDialogFragment {

    public ImageView statusImage;
    public TextView tipsView;
    public String tips;
    /**
     * Stays 0 until setIconRes is called; onViewCreated applies it to the image whatever its
     * value.
     */
    public int iconRes;
    /**
     * Created lazily in onViewCreated, kept if the view is recreated, and set to null in
     * onDestroy.
     */
    public Handler handler;
    public AutoDismissTask autoDismissTask;
    /**
     * Assigned only for a non-empty reason; while it is null or empty the reason line keeps its
     * layout visibility.
     */
    public String reason;

    /**
     * 创建并显示提示窗口
     * @param manager FragmentManager
     * @param tips 提示文本（不为空）
     * @param iconRes 状态图标资源
     * @param reason 原因文本（可为空）
     */
    public static void show2(@NonNull FragmentManager manager, @NonNull String tips, int iconRes, @Nullable String reason) {
        // Any Exception from building or showing the dialog is logged and swallowed, so the caller
        // gets no signal that the tip failed to appear.
        try {
            SaveMediaTipsDialog dialog = new SaveMediaTipsDialog();
            dialog.setTips(tips);
            dialog.setIconRes(iconRes);
            // An empty reason leaves the field null, so no reason line is shown.
            if (!TextUtils.isEmpty(reason)) {
                dialog.reason = reason;
            }
            // Uses the same tag that replaceAndShow looks up; show2 itself does not check for a
            // dialog already under that tag.
            dialog.show(manager, "saveTips");

            Logger2.info("SaveMediaTipsDialog", "SaveMediaTipsDialog 显示成功", null);
        } catch (Exception e) {
            LogUtils.logException(e, new StringBuilder("创建 SaveMediaTipsDialog 失败: "), "SaveMediaTipsDialog", e);
        }
    }

    public static Handler delayHandler;

    public static void replaceAndShow(@NonNull FragmentManager manager, @NonNull String tips, int iconRes) {
        try {
            // A fragment under the tag that is not a SaveMediaTipsDialog is left in place, but the
            // new tip is still delayed.
            Fragment oldDialog = manager.findFragmentByTag("saveTips");
            if (oldDialog != null) {
                Logger2.info("SaveMediaTipsDialog", "已有 SaveMediaTipsDialog 在显示，先关闭旧的", null);
                if (oldDialog instanceof SaveMediaTipsDialog) {
                    ((SaveMediaTipsDialog)oldDialog).dismissAllowingStateLoss();
                }

                if (delayHandler == null) {
                    delayHandler = new Handler(Looper.getMainLooper());
                }

                // The new tip is posted 100 ms later instead of shown at once, so the old dialog's
                // asynchronously committed removal is processed first; the task is given no
                // reason.
                delayHandler.postDelayed(new ShowTipsTask(manager, tips, iconRes, null, 0), 100);
            } else {
                show2(manager, tips, iconRes, null);
            }
        } catch (Exception e) {
            LogUtils.logException(e, new StringBuilder("显示 SaveMediaTipsDialog 失败: "), "SaveMediaTipsDialog", e);
        }
    }

    /**
     * Works before or after the view exists: the value is stored for onViewCreated and applied at
     * once if the image is already there.
     */
    public final void setIconRes(int iconRes) {
        this.iconRes = iconRes;
        if (statusImage != null) {
            statusImage.setImageResource(iconRes);
        }
    }

    /**
     * 设置提示文本
     */
    public final void setTips(String tips) {
        this.tips = tips;
        if (tipsView != null) {
            tipsView.setText(tips);
        }
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.base_dialog_save_tips;
    }

    @Override
    public final int getWidth() {
        return DensityUtils.dp2px(getContext(), 146.5f);
    }

    @Override
    public final int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public final int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public final boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        Logger2.info("SaveMediaTipsDialog", "onAttach", null);
        super.onAttach(context);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        Logger2.info("SaveMediaTipsDialog", "onDetach", null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger2.info("SaveMediaTipsDialog", "onViewCreated", null);

        statusImage = view.findViewById(R.id.ivStatus);
        tipsView = view.findViewById(R.id.tv_tips);
        // Centers the tip in code, whatever gravity the layout declares.
        tipsView.setGravity(Gravity.CENTER);
        if (tips != null) {
            tipsView.setText(tips);
        }

        statusImage.setImageResource(iconRes);
        // The reason line is made visible only when a non-empty reason was given.
        if (!TextUtils.isEmpty(reason)) {
            TextView tvReason = view.findViewById(R.id.tvReason);
            tvReason.setText(reason);
            tvReason.setVisibility(View.VISIBLE);
        }
        if (handler == null) {
            Looper mainLooper = Looper.getMainLooper();
            // Returning here skips the auto-close, so the dialog stays until something else
            // dismisses it.
            if (mainLooper == null) {
                Logger2.warn("SaveMediaTipsDialog", "无法获取 MainLooper，跳过自动关闭", null);
                return;
            }
            handler = new Handler(mainLooper);
        }

        // A fresh task is posted each time the view is created; a view created at time t closes at
        // t + 1400 ms if the dialog is still added.
        autoDismissTask = new AutoDismissTask(this);
        handler.postDelayed(autoDismissTask, 1400);
    }

    @Override
    public final void onDestroy() {
        Logger2.info("SaveMediaTipsDialog", "onDestroy", null);

        // Cancels a pending close so it cannot fire after the dialog is destroyed.
        if (handler != null && autoDismissTask != null) {
            handler.removeCallbacks(autoDismissTask);
            Logger2.info("SaveMediaTipsDialog", "已清理 Handler 回调", null);
        }

        // Clearing both means a reused instance builds a new handler and task in its next
        // onViewCreated.
        handler = null;
        autoDismissTask = null;
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        Logger2.info("SaveMediaTipsDialog", "onDestroyView", null);

        // Removes the pending close as soon as the view goes, so it cannot fire before onDestroy
        // runs; the handler is kept in case the view is recreated.
        if (handler != null && autoDismissTask != null) {
            handler.removeCallbacks(autoDismissTask);
        }

        super.onDestroyView();
    }

    /**
     * 自动关闭任务，弱引用持有 Dialog
     */
    public static final class AutoDismissTask implements Runnable {
        /**
         * Weak so that a pending message on the main looper does not keep an already closed dialog
         * reachable.
         */
        public final WeakReference<SaveMediaTipsDialog> dialogRef;

        public AutoDismissTask(SaveMediaTipsDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void run() {
            SaveMediaTipsDialog dialog = dialogRef.get();

            // isAdded is false once the dialog has been dismissed and removed, so a late run only
            // logs and does nothing else.
            if (dialog != null && dialog.isAdded()) {
                try {
                    dialog.dismissAllowingStateLoss();
                    Logger2.info("SaveMediaTipsDialog", "Dialog 自动关闭成功", null);
                } catch (Exception e) {
                    LogUtils.logException(e, new StringBuilder("Dialog 自动关闭失败: "), "SaveMediaTipsDialog", e);
                }
            } else {
                Logger2.info("SaveMediaTipsDialog",
                        "Dialog 已被回收或未添加，跳过自动关闭", null);
            }
        }
    }
}
