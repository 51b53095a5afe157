/*
 * Posted to the main thread by OpenCameraCallback after a Camera2 open error that tryRecover did
 * not handle; it clears both flags in a single run.
 */
package com.renvizo.camera.display;

/**
 * 重置 switchInProgress / zoomPending 标志位。在主线程执行。
 */
public final class ResetSwitchFlagsTask implements Runnable {
    public final OpenCameraCallback callback;
    public ResetSwitchFlagsTask(OpenCameraCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.display.switchInProgress = false;
        callback.display.zoomPending = false;
    }
}
