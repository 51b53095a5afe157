package com.renvizo.preview.dialog;

import android.view.View;

/** Shows the EDR/re-exposure panel over the photo edit sheet, fading it in. */
public final class EdrParamShowRunnable implements Runnable {
    public final PhotoEditDialogFragment fragment;

    public EdrParamShowRunnable(PhotoEditDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        View panel = fragment.edrParamView;
        if (fragment.isDestroyed || panel == null) {
            return;
        }
        panel.setVisibility(View.VISIBLE);
        panel.animate().alpha(1.0F).setDuration(300L).start();
    }
}
