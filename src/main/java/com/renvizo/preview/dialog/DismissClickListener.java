package com.renvizo.preview.dialog;

import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * The closing button of the AI pose dialogs, picked by index. 0: the pose guide's close; 2: the
 * pose-to-composition dialog's cancel, which posts the "cancel" result first.
 */
public class DismissClickListener implements View.OnClickListener {
    public final DialogFragment dialog;
    public final int index;

    public DismissClickListener(DialogFragment dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        if (index == 2) {
            ((AIPoseToCompositionConfirmDialog) dialog).dispatchResult("cancel");
        }
        dialog.dismissAllowingStateLoss();
    }
}
