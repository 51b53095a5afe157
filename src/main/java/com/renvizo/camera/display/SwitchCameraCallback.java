/*
 * Forwards the engine's open result to the display, tagged with the camera index the switch aimed
 * at: success goes to onCameraSwitched, failure with its error to onCameraSwitchFailed.
 */
package com.renvizo.camera.display;

import com.renvizo.camera.engine.CameraEngine;

/**
 * Result of switching between the front and back camera.
 */
public final class SwitchCameraCallback implements CameraEngine.CameraEngineListener {
    public final BaseCameraDisplay display;
    public final int cameraIndex;

    public SwitchCameraCallback(BaseCameraDisplay display, int cameraIndex) {
        this.display = display;
        this.cameraIndex = cameraIndex;
    }

    @Override
    public void onSuccess() {
        display.onCameraSwitched(cameraIndex);
    }

    @Override
    public void onError(Throwable error) {
        display.onCameraSwitchFailed(cameraIndex, error);
    }
}
