package com.renvizo.preview.utils;

import com.renvizo.preview.dialog.FeatureUpdateDialog;

/** When the helper's current FeatureUpdateDialog is destroyed, the helper lets go of it. */
public final class FeatureUpdateDestroyListener implements Runnable {
    private final PopConfigGuideHelper helper;
    private final FeatureUpdateDialog dialog;

    public FeatureUpdateDestroyListener(PopConfigGuideHelper helper, FeatureUpdateDialog dialog) {
        this.helper = helper;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        if (helper.featureDialog == dialog) {
            helper.featureDialog = null;
        }
    }
}
