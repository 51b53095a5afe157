package com.renvizo.preview.dialog;

import android.view.View;

import com.renvizo.preview.db.entity.BorderEntity;

/** Shows the effect-parameter panel of a fitting over the photo edit sheet, fading it in. */
public final class AdjustParamShowRunnable implements Runnable {
    public final PhotoEditDialogFragment fragment;
    public final BorderEntity entity;

    public AdjustParamShowRunnable(PhotoEditDialogFragment fragment, BorderEntity entity) {
        this.fragment = fragment;
        this.entity = entity;
    }

    @Override
    public void run() {
        View panel = fragment.adjustParamView;
        if (fragment.isDestroyed || panel == null) {
            return;
        }
        panel.setVisibility(View.VISIBLE);
        panel.animate().alpha(1.0F).setDuration(300L).start();
    }
}
