package com.renvizo.camera.display;

import callbacks.VideoCaptureStub;

/**
 * Told when a recording has started and when it has finished.
 */
public interface ChangeEnvironmentSuccess {
    void onRecordStart();

    void onRecordComplete(VideoCaptureStub videoCaptureStub);
}
