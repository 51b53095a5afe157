/*
 * The callback, when given, hears onStart first, then either onResult with a CaptureResult holding
 * the rotation or onError with any RuntimeException thrown on the way; other throwables are not
 * caught.
 */
package com.renvizo.camera.display;

import callbacks.CaptureResult;

/**
 * Applies a new preview rotation to the screen renderer on the GL thread and reports the result.
 */
public final class SetRotationRunnable implements Runnable {
    public final BaseCameraDisplay display;
    public final int rotation;
    public final CaptureCallback callback;

    public SetRotationRunnable(BaseCameraDisplay display, int rotation, CaptureCallback callback) {
        this.display = display;
        this.rotation = rotation;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback != null) {
            callback.onStart();
        }
        try {
            // The rotation is stored on the display before the renderer call, so it stays set even
            // if setRotation throws.
            display.previewRotation = rotation;
            if (display.glRender != null) {
                // The second argument is true only while the display's cameraIndex is 1.
                display.glRender.setRotation(rotation, display.cameraIndex == 1);
            }
            if (callback != null) {
                callback.onResult(new CaptureResult(rotation, null));
            }
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }
}
