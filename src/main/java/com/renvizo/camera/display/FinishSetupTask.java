/*
 * Main-thread half of OpenCameraCallback's Camera2 success path: applies the zoom ratio held by
 * the callback, then notifies readyCallback when one is set.
 */
package com.renvizo.camera.display;

/**
 * 应用 zoom 并通知 readyCallback。
 */
public final class FinishSetupTask implements Runnable {
    public final OpenCameraCallback callback;

    public FinishSetupTask(OpenCameraCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        BaseCameraDisplay.applyZoomRatio(callback.display, callback.zoomRatio);
        if (callback.display.readyCallback != null)
            callback.display.readyCallback.onReady();
    }
}
