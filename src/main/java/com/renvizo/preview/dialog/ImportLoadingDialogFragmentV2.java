/*
 * A second import loading dialog with the same size and placement as the first, plus a progress
 * bar, a percentage text and a cancel action. BackKeyListener blocks the Back key, so the cancel
 * button is the only user exit, and it runs cancelCallback. The owner supplies both callbacks and
 * the initial progress. destroyCallback runs when the fragment is destroyed.
 */
package com.renvizo.preview.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvizo.base.dialog.BaseDialogFragment;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.SkinUtils;
import com.renvizo.preview.R;

import applogger.LogMessageBuilder;

public class ImportLoadingDialogFragmentV2 extends BaseDialogFragment {

    /**
     * Set this before the view is built; initView pushes it into the bar as the first value shown.
     */
    public float progress;

    public TextView progressText;
    public ProgressBar progressBar;

    /**
     * If this is null, a tap on cancel does nothing, because the dialog never dismisses itself.
     */
    public Runnable cancelCallback;
    public Runnable destroyCallback;

    @Override
    public int getLayoutResId() {
        return R.layout.preview_dialog_import_loading_v2;
    }

    @Override
    public int getWidth() {
        return DensityUtils.dpToPx(getContext(), 414);
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getGravity() {
        return Gravity.START;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    public float getDimAmount() {
        return 0.75f;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        progressBar = view.findViewById(R.id.progressbar1);
        progressText = view.findViewById(R.id.tvProgress);
        updateProgress(progress);

        Dialog dialog = getDialog();
        if (dialog != null) {
            // This blocks every Back event, so the dialog cannot be closed by the Back key and
            // only the cancel button can close it.
            dialog.setOnKeyListener(new BackKeyListener());
        }

        View tvCancel = view.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(view1 -> {
            if (ClickUtils.isFastClick()) {
                return;
            }
            if (cancelCallback != null) {
                cancelCallback.run();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This runs after the base teardown, so the owner is told only once the fragment itself
        // has finished being destroyed.
        if (destroyCallback != null) {
            destroyCallback.run();
        }
    }

    /**
     * There is no lifecycle guard here. Calling before initView has set the views throws
     * NullPointerException, and calling after detach makes getString throw.
     */
    public void updateProgress(final float progress) {
        // The value is truncated, so 0.999 shows as 99 and a full 1.0 is needed to reach 100.
        int percent = (int) (progress * 100);
        progressBar.setProgress(percent);
        String progressValue = LogMessageBuilder.format(percent, "%");
        boolean filmSkinOpen = SkinUtils.isFilmSkinEnabled();
        // The skin flag picks between two strings, and the percent text fills the format
        // placeholder in whichever one is chosen.
        progressText.setText(String.format(getString(filmSkinOpen ? R.string.preview_import_importing_edit : R.string.preview_import_importing2), progressValue));
    }
}
