package com.renvizo.preview.widget;

import android.view.View;

/**
 * Confirm (tick) of the film-skin effect parameter panel: keeps the edited parameters as the
 * fitting snapshot, ends the player's adjusting state and tells the host.
 */
public class ConfirmClickListener implements View.OnClickListener {
    public final AdjustEffectParamView view;

    public ConfirmClickListener(AdjustEffectParamView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        AdjustEffectParamView.saveFittingConfig(view);
        if (view.controller != null) {
            view.controller.setAdjusting(false);
        }
        if (view.eventListener != null) {
            view.eventListener.onConfirm();
        }
    }
}
