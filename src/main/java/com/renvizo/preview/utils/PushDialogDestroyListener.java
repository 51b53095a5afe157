package com.renvizo.preview.utils;

import com.renvizo.preview.dialog.PushNotificationDialogFragment;

/** When the helper's current PushNotificationDialogFragment is destroyed, the helper lets go of it. */
public final class PushDialogDestroyListener implements Runnable {
    private final PopConfigGuideHelper helper;
    private final PushNotificationDialogFragment dialog;

    public PushDialogDestroyListener(PopConfigGuideHelper helper, PushNotificationDialogFragment dialog) {
        this.helper = helper;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (helper.pushDialog == dialog) {
            helper.pushDialog = null;
        }
    }
}
