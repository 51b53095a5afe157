package com.renvizo.preview.dialog;

import com.renvizo.preview.widget.AdjustEffectParamView;

/**
 * The effect-parameter panel of the photo edit sheet: back and confirm slide it out (the values
 * stay as set: each change already reached the host), a flag change goes to the sheet's listener.
 */
public final class AdjustEffectParamEventListener implements AdjustEffectParamView.EventListener {
    public final PhotoEditDialogFragment fragment;

    public AdjustEffectParamEventListener(PhotoEditDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFlagChanged(boolean enabled) {
        if (fragment.eventListener != null) {
            fragment.eventListener.onParamChanged(0, fragment.adjustParamView.effectName, String.valueOf(enabled));
        }
    }

    @Override
    public void onConfirm() {
        hide();
    }

    @Override
    public void onBack() {
        hide();
    }

    private void hide() {
        if (fragment.isDestroyed) {
            return;
        }
        fragment.animateHideGroup(fragment.adjustParamView, new HideSubMenuRunnable(fragment));
        if (fragment.fittingController != null) {
            fragment.fittingController.onParamPanelHidden();
        }
    }
}
