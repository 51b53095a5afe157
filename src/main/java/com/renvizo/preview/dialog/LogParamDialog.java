package com.renvizo.preview.dialog;

import com.renvizo.preview.widget.AppleLogParamView;

import applelog.LogParams;

/**
 * The Apple-log panel's listener in the photo edit sheet: each slider change goes to the sheet's
 * log parameters, which pass it on to the camera.
 */
public final class LogParamDialog implements AppleLogParamView.ParamChangeListener {
    public final PhotoEditDialogFragment host;

    public LogParamDialog(PhotoEditDialogFragment host) {
        this.host = host;
    }

    @Override
    public void onParamChanged(LogParams logParams) {
        host.logParamsData.update(logParams);
    }
}
