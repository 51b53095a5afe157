package com.renvizo.preview.widget;

import android.view.View;

/** The settings panel's shutter row: closes the panel and hands over to what runs when it hides. */
public final class ShutterClickListener implements View.OnClickListener {
    public final CameraSettingView settingView;

    public ShutterClickListener(CameraSettingView settingView) {
        this.settingView = settingView;
    }

    @Override
    public void onClick(View v) {
        settingView.setVisibility(View.GONE);
        if (settingView.runOnHidden != null) {
            settingView.runOnHidden.run();
        }
    }
}
