/*
 * Shows the camera render view and starts the logo animation with a duration set by device level:
 * 660 ms for level 1 or below, 560 ms for level 2 and 480 ms above that, so a level-3 device gets
 * 480 ms.
 */
package com.renvizo.preview;

import android.view.View;

import com.renvizo.common.utils.DeviceUtils;

public final class LogoLayoutRunnable implements Runnable {
    public final PreDrawLogoListener preDrawListener;

    public LogoLayoutRunnable(PreDrawLogoListener preDrawListener) {
        this.preDrawListener = preDrawListener;
    }

    @Override
    public final void run() {
        this.preDrawListener.previewActivity.mCameraView.glSurfaceView.setVisibility(View.VISIBLE);
        PreviewActivity previewActivity = this.preDrawListener.previewActivity;
        previewActivity.getClass();
        int deviceLevel = DeviceUtils.getDeviceLevel();
        previewActivity.playLogoAnim(deviceLevel <= 1 ? 660L : deviceLevel <= 2 ? 560L : 480L);
    }
}
