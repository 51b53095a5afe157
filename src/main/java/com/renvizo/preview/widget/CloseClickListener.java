package com.renvizo.preview.widget;

import android.view.View;

/**
 * Close (X) of the film-skin effect parameter panel: ends the player's adjusting state and tells
 * the host to go back without confirming.
 */
public class CloseClickListener implements View.OnClickListener {
    public final AdjustEffectParamView view;

    public CloseClickListener(AdjustEffectParamView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.controller != null) {
            view.controller.setAdjusting(false);
        }
        if (view.eventListener != null) {
            view.eventListener.onBack();
        }
    }
}
