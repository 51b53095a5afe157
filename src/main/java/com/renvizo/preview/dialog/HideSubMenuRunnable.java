package com.renvizo.preview.dialog;

import android.view.View;

/** The effect-parameter panel of the photo edit sheet has slid out: it is hidden and reset. */
public final class HideSubMenuRunnable implements Runnable {
    public final PhotoEditDialogFragment fragment;

    public HideSubMenuRunnable(PhotoEditDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        View panel = fragment.adjustParamView;
        if (panel == null) {
            return;
        }
        panel.setVisibility(View.GONE);
        panel.setTranslationY(0.0F);
        panel.setAlpha(1.0F);
    }
}
