package com.renvizo.preview.dialog;

import com.renvizo.preview.widget.EdrReexpParamView;

import edr.EdrReexpParams;

/** Each change on the EDR/re-exposure panel goes to the camera at once. */
public final class EdrParamChangeListener implements EdrReexpParamView.ParamChangeListener {
    public final PhotoEditDialogFragment fragment;

    public EdrParamChangeListener(PhotoEditDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onParamChanged(EdrReexpParams params) {
        if (fragment.fittingController != null) {
            fragment.fittingController.setEdrParams(params);
        }
    }
}
