/*
 * A progress dialog for a batch image download that cannot be closed by an outside touch. It reads
 * the total count from its arguments and shows count and percentage text through updateProgress.
 * Both the Back key and the cancel button route to cancelDownload. That method stops the attached
 * BatchImageDownloadHelper and then dismisses the dialog.
 */
package com.renvizo.preview.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renvizo.base.dialog.BaseDialogFragment;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.preview.R;
import com.renvizo.preview.utils.BatchImageDownloadHelper;

import java.util.concurrent.ExecutorService;

import applogger.Logger2;

public class BatchDownloadProgressDialog extends BaseDialogFragment {
    public ProgressBar progressBar;
    public TextView progressText;
    public TextView cancelButton;

    /**
     * Read once in onCreate from the "total_count" argument; it stays 0 when no arguments are set.
     * initView uses it only to draw the initial 0-of-total state.
     */
    public int totalCount;

    /**
     * Despite its declared type, cancelDownload casts this to BatchImageDownloadHelper, so any
     * other CancelListener implementation throws ClassCastException on cancel.
     */
    public CancelListener cancelListener;

    public interface CancelListener {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.preview_dialog_batch_download_progress;
    }

    @Override
    public int getWidth() {
        return DensityUtils.dpToPx(getContext(), 300);
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    public float getDimAmount() {
        return 0.6f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // A missing key also falls back to 0, so the first progress text reads 0 out of 0.
            totalCount = args.getInt("total_count", 0);
        }
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        progressBar = view.findViewById(R.id.progressbar);
        progressText = view.findViewById(R.id.tv_progress);
        cancelButton = view.findViewById(R.id.tv_cancel);

        // Draws the starting state before any download callback arrives, so the bar and text never
        // show stale layout defaults.
        updateProgress(0f, 0, totalCount);
        // 拦截返回键
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnKeyListener((dialog1, keyCode, event) -> {
                // Only the up event is consumed, so one Back press triggers a single cancel. The
                // down event still returns false.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // 先调用 cancel 回调，中断批量下载
                    cancelDownload(this);
                    return true;
                }
                return false;
            });
        }

        cancelButton.setOnClickListener(view1 -> {
            // Repeated taps in quick succession are dropped, which keeps cancelDownload from
            // running twice in a burst.
            if (ClickUtils.isFastClick()) {
                return;
            }
            cancelDownload(this);
        });
    }

    public void setOnCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    /**
     * 更新下载进度
     *
     * @param progress       进度百分比 0.0 - 1.0
     * @param downloadedCount 已下载数量
     * @param totalCount     总数量
     */
    public void updateProgress(final float progress, final int downloadedCount, final int totalCount) {
        // Calls that arrive after the fragment has left its host are ignored rather than touching
        // views or resources.
        if (!isAdded() || isDetached()) {
            return;
        }

        // The value is truncated, not rounded, so a progress of 0.456 becomes 45 and 0.999 becomes
        // 99.
        final int percentage = (int) (progress * 100);
        try {
            progressBar.setProgress(percentage);
            // 使用 getString 的格式化参数，支持 %d 格式化
            String progressStr = getString(R.string.preview_batch_download_progress, downloadedCount, totalCount, percentage);
            progressText.setText(progressStr);
            Logger2.d("BatchDownloadProgressDialog","更新下载进度: " + downloadedCount + "/" + totalCount + " (" + percentage + "%)", null);
        } catch (Exception e) {
            Logger2.e("BatchDownloadProgressDialog", "更新进度失败", e);
        }
    }

    /**
     * 取消下载逻辑
     */
    public static void cancelDownload(BatchDownloadProgressDialog dialog) {
        Logger2.d("BatchDownloadProgressDialog","用户取消批量下载", null);
        CancelListener listener = dialog.cancelListener;
        if (listener != null) {
            BatchImageDownloadHelper helper = (BatchImageDownloadHelper) listener;
            Logger2.d("BatchImageDownloadHelper", "用户取消了批量下载", null);
            // The cancelled flag is set before tasks are cancelled and before the executor is
            // stopped. The same ordering applies to dismissal below.
            helper.isCancelled = true;
            helper.cancelAllTasks();
            ExecutorService executorService = helper.executorService;
            // The check skips an executor that is already shut down, so a second cancel does not
            // call shutdownNow again.
            if (executorService != null && !executorService.isShutdown()) {
                helper.executorService.shutdownNow();
            }
        }
        // The dialog dismisses even with no listener, and the state-loss variant still works after
        // the host has saved its state.
        dialog.dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.d("BatchDownloadProgressDialog","BatchDownloadProgressDialog onDestroy", null);
        // Dropping the listener means a later cancelDownload call only dismisses and no longer
        // reaches the helper.
        cancelListener = null;
    }
}
