/*
 * Handles a soft stop of the camera display by building a CameraStats snapshot from the display's
 * state and posting it to the view listener's event handler. On error 0 it fills in preview size,
 * session, lens, zoom and capture duration; any other error sets only the error code.
 */
package com.renvizo.camera.display;

import com.renvizo.common.utils.LogUtils;

import camerastats.CameraStats;
import viewevent.ViewEventTask;

/**
 * 软停止回调：构造 CameraStats 后派发给 viewListener。
 */
public final class SoftStopListener {
    public final BaseCameraDisplay display;

    public SoftStopListener(BaseCameraDisplay display) {
        this.display = display;
    }

    public final void onStopped(int error, String reason) {
        LogUtils.i("BaseCameraDisplay", "onStopped soft", null);
        CameraStats cameraStats = new CameraStats();
        cameraStats.errorCode = error;
        // A non-zero error skips the state snapshot, so consumers see only errorCode and, when
        // posted, notifyView.
        if (error == 0) {
            if (display.previewSize != null && display.previewSize.view != null) {
                cameraStats.previewSize = display.previewSize.view.getWidth() + "x" + display.previewSize.view.getHeight();
            }
            cameraStats.sessionId = display.sessionId;
            cameraStats.durationUs = 0;
            cameraStats.lens = (int) display.lensInfo.lensId;
            // A zoom of 0 leaves zoomRatio at its default instead of recording 0.
            if (Float.compare(display.zoomInfo.zoom, 0f) != 0) {
                cameraStats.zoomRatio = display.zoomInfo.zoom;
            }
            // Duration stays 0 without a capture session; otherwise it is the current time in
            // microseconds minus the session's start and paused values.
            if (display.captureSession != null)
                cameraStats.durationUs = System.nanoTime() / 1000 - display.captureSession.startNanos - display.captureSession.pausedNanos;
        }
        // The stats are delivered only when a view listener exists, and notifyView is set just
        // before posting.
        if (display.viewListener != null) {
            cameraStats.notifyView = true;
            display.viewListener.host.eventHandler.post(
                    new ViewEventTask(display.viewListener, 1, reason, cameraStats));
        }
    }
}
