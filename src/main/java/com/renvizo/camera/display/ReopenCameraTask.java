/*
 * GL-thread half of OpenCameraCallback's Camera2 success path: prepares the display surface and,
 * when the engine has reopenPending set, reopens the camera, matching the synchronous path used
 * for other engines.
 */
package com.renvizo.camera.display;

import com.renvizo.common.utils.LogUtils;

/**
 * 在 GL 线程执行：准备 surface，需要时重新打开相机。
 */
public final class ReopenCameraTask implements Runnable {
    public final OpenCameraCallback callback;

    public ReopenCameraTask(OpenCameraCallback callback){
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.display.prepareSurface();
        if (callback.display.cameraEngine.reopenPending) {
            LogUtils.d("BaseCameraDisplay", "reOpenCamera onSuccess");
            callback.display.reopenCamera();
        }
    }
}
