package com.renvizo.preview.widget;

import android.content.Context;
import android.view.View;

import com.renvizo.camera.controls.Grid;
import com.renvizo.preview.PreviewActivity;

/** The settings panel's grid row: turns the camera's 3x3 grid on or off and shows the new state. */
public final class GridClickListener implements View.OnClickListener {
    public final CameraSettingView settingView;

    public GridClickListener(CameraSettingView settingView) {
        this.settingView = settingView;
    }

    @Override
    public void onClick(View v) {
        Context context = settingView.getContext();
        if (context instanceof PreviewActivity) {
            PreviewActivity activity = (PreviewActivity) context;
            activity.gridEnabled = !activity.gridEnabled;
            activity.mCameraView.setGridLinesMode(activity.gridEnabled ? Grid.DRAW_3X3 : Grid.OFF);
        }
        settingView.setVisibility(View.VISIBLE);
    }
}
