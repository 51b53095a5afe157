package com.renvizo.preview.utils;

import com.renvizo.base.dialog.H5PushDialogFragment;

/** When the helper's current H5PushDialogFragment is destroyed, the helper lets go of it. */
public final class H5DialogDestroyListener implements Runnable {
    private final PopConfigGuideHelper helper;
    private final H5PushDialogFragment dialog;

    public H5DialogDestroyListener(PopConfigGuideHelper helper, H5PushDialogFragment dialog) {
        this.helper = helper;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (helper.h5Dialog == dialog) {
            helper.h5Dialog = null;
        }
    }
}
