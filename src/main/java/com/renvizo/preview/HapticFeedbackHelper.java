/*
 * Observes the old import editor's import-start event and, unless the activity is finishing or
 * destroyed, shows a loading dialog that starts at the progress reached so far.
 */
package com.renvizo.preview;

import androidx.lifecycle.Observer;

import com.renvizo.preview.dialog.ImportLoadingDialogFragmentV2;

/** The old import editor's import started: its progress dialog shows (at the progress reached so far). */
public final class HapticFeedbackHelper implements Observer<Object> {
    public final ImportEditActivity activity;

    public HapticFeedbackHelper(ImportEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object event) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        ImportLoadingDialogFragmentV2 dialog = new ImportLoadingDialogFragmentV2();
        dialog.progress = activity.mProgressValue;
        // The activity holds the dialog in mLoadingDialog until the dialog is destroyed, and
        // cancelling the dialog cancels the view model's import executor.
        dialog.destroyCallback = () -> activity.mLoadingDialog = null;
        dialog.cancelCallback = () -> activity.mViewModel.importExecutor.cancel();
        activity.mLoadingDialog = dialog;
        dialog.show(activity.getSupportFragmentManager(), "loading");
    }
}
