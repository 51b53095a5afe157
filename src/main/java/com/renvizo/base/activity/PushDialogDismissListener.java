package com.renvizo.base.activity;

import com.renvizo.base.dialog.H5PushDialogFragment;

import p8.b_2;

/**
 * Posts "key_guide_dialog_dismiss" to the event bus when the H5 push dialog closes.
 */
public final class PushDialogDismissListener implements H5PushDialogFragment.DismissListener {
    @Override
    public void onDismiss() {
        b_2.b().f("key_guide_dialog_dismiss");
    }
}
