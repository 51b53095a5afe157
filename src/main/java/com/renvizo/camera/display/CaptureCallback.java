package com.renvizo.camera.display;

import callbacks.CaptureResult;

/**
 * Result of a task run on the display's GL thread.
 */
public interface CaptureCallback {
    void onStart();

    void onResult(CaptureResult result);

    void onError(Throwable error);
}
