package com.renvizo.preview.fragment;

import android.view.View;

import com.renvizo.camera.CameraView;

/** Shows the camera view again after a camera switch and hides the frozen frame over it. */
public final class ShowCameraViewRunnable implements Runnable {
    public final BaseSkinFragment fragment;
    public final CameraView cameraView;

    public ShowCameraViewRunnable(BaseSkinFragment fragment, CameraView cameraView) {
        this.fragment = fragment;
        this.cameraView = cameraView;
    }

    @Override
    public void run() {
        cameraView.setVisibility(View.VISIBLE);
        if (fragment.mSwitchMask != null) {
            fragment.mSwitchMask.setVisibility(View.GONE);
        }
    }
}
