/*
 * Broadcasts the string "key_guide_dialog_dismiss" on the default EventBus when the H5 push dialog
 * is dismissed.
 */
package com.renvizo.base.activity;

import com.renvizo.base.dialog.H5PushDialogFragment;

import org.greenrobot.eventbus.EventBus;

public final class PushDialogDismissListener implements H5PushDialogFragment.DismissListener {
    @Override
    public void onDismiss() {
        EventBus.getDefault().post("key_guide_dialog_dismiss");
    }
}
