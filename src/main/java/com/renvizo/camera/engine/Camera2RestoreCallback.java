/*
 * Handles the outcome of one Camera2 capture: it cancels a pending timeout on the given handler,
 * then runs the restore listener. A completed capture and a failed one take the same path and
 * differ only in log level and in the failure reason they print. The AtomicBoolean is shared with
 * whoever built the callback. Whichever party first flips it from false to true runs the listener,
 * and every later caller only cancels the timeout.
 */
package com.renvizo.camera.engine;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;

import androidx.annotation.NonNull;

import listener.CancelStyleUpdateListener;

import com.renvizo.common.utils.LogUtils;
import com.renvizo.preview.viewmodel.RestoreTimeoutRunnable;

import java.util.concurrent.atomic.AtomicBoolean;

public final class Camera2RestoreCallback extends CameraCaptureSession.CaptureCallback {
        public final Handler handler;
        public final RestoreTimeoutRunnable timeoutRunnable;
        public final AtomicBoolean restored;
        public final CancelStyleUpdateListener onRestored;

        public Camera2RestoreCallback(
                Handler handler,
                RestoreTimeoutRunnable timeoutRunnable,
                AtomicBoolean restored,
                CancelStyleUpdateListener onRestored) {
            this.handler = handler;
            this.timeoutRunnable = timeoutRunnable;
            this.restored = restored;
            this.onRestored = onRestored;
        }

        @Override
        public final void onCaptureCompleted(
                @NonNull CameraCaptureSession session,
                @NonNull CaptureRequest request,
                @NonNull TotalCaptureResult result) {
            // Cancelling first keeps the timeout runnable from firing after the capture has
            // already reported back; removing a runnable that is no longer queued does nothing.
            handler.removeCallbacks(timeoutRunnable);
            if (restored.compareAndSet(false, true)) {
                LogUtils.info("Camera2", "restorePreviewAfterCapture: flash off capture completed, now restore preview", null);
                onRestored.run();
            }
        }

        @Override
        public final void onCaptureFailed(
                @NonNull CameraCaptureSession session,
                @NonNull CaptureRequest request,
                @NonNull CaptureFailure failure) {
            handler.removeCallbacks(timeoutRunnable);
            // This is the same once-only gate as the completed path, so a failed capture still
            // restores the preview exactly once.
            if (restored.compareAndSet(false, true)) {
                LogUtils.warn("Camera2", "restorePreviewAfterCapture: flash off capture failed, reason=" + failure.getReason(), null);
                onRestored.run();
            }
        }
    }
