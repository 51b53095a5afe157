/*
 * Receives the result of opening the camera for a BaseCameraDisplay. On success it marks the
 * camera ready, prepares the surface and reopens the camera if the engine asks, then applies the
 * saved zoom ratio and fires readyCallback. With a Camera2 engine the surface work goes to the GL
 * thread and the zoom and ready notice go to the main thread; other engines run it all on the
 * calling thread. On error tryRecover gets the first chance, and otherwise cameraReady is cleared.
 */
package com.renvizo.camera.display;

import android.os.Handler;
import android.os.Looper;

import com.renvizo.camera.engine.Camera2;
import com.renvizo.camera.engine.CameraEngine;
import com.renvizo.common.utils.LogUtils;

/**
 * 打开相机的结果回调：成功后准备 surface、恢复 zoom 并通知就绪。
 */
public final class OpenCameraCallback implements CameraEngine.CameraEngineListener {
    /**
     * Zoom ratio to restore once the camera is open.
     */
    public final float zoomRatio;
    public final BaseCameraDisplay display;

    public OpenCameraCallback(BaseCameraDisplay display, float zoomRatio) {
        this.display = display;
        this.zoomRatio = zoomRatio;
    }

    @Override
    public final void onSuccess() {
        if (display.cameraEngine instanceof Camera2) {
            display.cameraReady = true;
            // Queued on the GL thread while FinishSetupTask runs on the main thread, so no order
            // between surface preparation and the ready notice is enforced.
            display.glSurfaceView.queueEvent(new ReopenCameraTask(this));

            // The main handler is created lazily and kept on the display for later posts.
            if (display.mainHandler == null) display.mainHandler = new Handler(Looper.getMainLooper());
            display.mainHandler.post(new FinishSetupTask(this));
        } else {
            display.cameraReady = true;
            display.prepareSurface();
            if (display.cameraEngine.reopenPending) {
                LogUtils.d("BaseCameraDisplay", "reOpenCamera onSuccess");
                display.reopenCamera();
            }
            BaseCameraDisplay.applyZoomRatio(display, zoomRatio);

            if (display.readyCallback != null) display.readyCallback.onReady();
        }
    }

    @Override
    public final void onError(Throwable err) {
        // When recovery succeeds nothing else is touched, so cameraReady and the switch flags keep
        // their values.
        if (BaseCameraDisplay.tryRecover(display, err)) return;
        if (display.cameraEngine instanceof Camera2) {
            display.cameraReady = false;
            if (display.mainHandler == null) display.mainHandler = new Handler(Looper.getMainLooper());
            // A Camera2 engine also gets switchInProgress and zoomPending cleared, on the main
            // thread.
            display.mainHandler.post(new ResetSwitchFlagsTask(this));
        } else {
            display.cameraReady = false;
        }
    }
}
