package com.renvizo.preview.dialog;

import android.view.View;

/** Shows the Apple-log curve panel over the photo edit sheet, fading it in. */
public final class LogParamShowRunnable implements Runnable {
    public final PhotoEditDialogFragment fragment;

    public LogParamShowRunnable(PhotoEditDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        View panel = fragment.appleLogParamView;
        if (fragment.isDestroyed || panel == null) {
            return;
        }
        panel.setVisibility(View.VISIBLE);
        panel.animate().alpha(1.0F).setDuration(300L).start();
    }
}
