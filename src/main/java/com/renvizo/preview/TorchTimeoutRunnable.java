package com.renvizo.preview;

import android.view.View;

/**
 * Ends the torch of a live photo 3 s after its recording started: the flash goes back to "on",
 * and the screen light used for the front camera is turned down and hidden.
 */
public final class TorchTimeoutRunnable implements Runnable {
    public final PreviewActivity previewActivity;
    public final boolean needLightingScreen;

    public TorchTimeoutRunnable(PreviewActivity previewActivity, boolean needLightingScreen) {
        this.previewActivity = previewActivity;
        this.needLightingScreen = needLightingScreen;
    }

    @Override
    public void run() {
        if (previewActivity.mFlashOn) {
            previewActivity.mCameraView.setFlashMode("on");
        }
        if (needLightingScreen) {
            previewActivity.restoreScreenBrightness();
            previewActivity.mScreenFlashView.setVisibility(View.GONE);
        }
    }
}
