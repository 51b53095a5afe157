/*
 * A click on the settings panel's mode row asks the hosting preview activity's skin fragment to
 * toggle the small window, then shows the settings panel again. When the context is not that
 * activity or its fragment is unset, only the panel is shown.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.view.View;

import com.renvizo.preview.PreviewActivity;

/** The settings panel's mode row: switches between the full-screen preview and the small (line-border) window. */
public final class ZoomModeClickListener implements View.OnClickListener {
    public final CameraSettingView settingView;

    public ZoomModeClickListener(CameraSettingView settingView) {
        this.settingView = settingView;
    }

    @Override
    public void onClick(View v) {
        Context context = settingView.getContext();
        if (context instanceof PreviewActivity && ((PreviewActivity) context).mSkinFragment != null) {
            ((PreviewActivity) context).mSkinFragment.toggleSmallWindow();
        }
        settingView.setVisibility(View.VISIBLE);
    }
}
