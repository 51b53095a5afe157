/*
 * Handles the result of opening a specific camera lens on a BaseCameraDisplay. Success records the
 * lens and the filter name, then either finishes at once in zoom mode or queues surface setup on
 * the GL thread and, for a non-zero lens with the watchdog enabled, arms a 5-second render
 * timeout. The timeout first blacklists the lens and retries it in zoom-ratio mode, then falls
 * back to lens 0 if that also times out. Errors clear the switching state, cancel the timeout,
 * report through the stats holder and reopen lens 0 on the main thread.
 */
package com.renvizo.camera.display;

import android.os.Handler;
import android.os.Looper;

import com.renvizo.camera.engine.CameraEngine;
import com.renvizo.common.utils.LogUtils;

import com.renvizo.preview.FilterReporter;
import com.renvizo.preview.FilterStatsHolder;

import logging.CameraLog;

/**
 * 按镜头打开相机的结果回调。
 */
public final class CameraLensCallback implements CameraEngine.CameraEngineListener {
    /**
     * Lens that was opened; it drives the watchdog, the timeout retries and the lens-0 fallback.
     */
    public final int actualLens;
    /**
     * Requested lens, used only in log text.
     */
    public final int requestedLens;
    /**
     * Value stored into display.currentLens once the open succeeds.
     */
    public final int lens;
    public final BaseCameraDisplay display;

    public CameraLensCallback(BaseCameraDisplay display, int actualLens, int requestedLens, int lens) {
        this.display = display;
        this.actualLens = actualLens;
        this.requestedLens = requestedLens;
        this.lens = lens;
    }

    @Override
    public final void onSuccess() {
        com.tencent.mm.opensdk.channel.LogUtilsHelpers.appendAndLogInfo(new StringBuilder("onSuccess, cameraLens=").append(actualLens)
                .append(", requestedCameraLens=").append(requestedLens)
                .append(", mSwitchCamera="), display.switchCamera, "BaseCameraDisplay");
        display.currentLens = lens;
        display.cameraReady = true;
        if (display.cameraEngine.zoomMode) display.zoomPending = false;
        display.switchInProgress = false;
        FilterState filterState = display.filterState;
        // An empty filter name is recorded as "cameraFilter"; the write happens under the
        // filterState lock, the same lock the timeout path reads and writes under.
        String filterName = BaseCameraDisplay.currentFilterName(display);
        synchronized (filterState) {
            filterState.currentFilter = filterName.length() == 0 ? "cameraFilter" : filterName;
        }
        // In zoom mode the switch completes here: the flags and switchCount are cleared, and a
        // non-zero result code from resolveForSwitch is reported as success with the engine's
        // switchReason.
        if (display.cameraEngine.zoomMode) {
            display.renderPending = false;
            display.switchCamera = false;
            display.switchCount = 0;
            display.currentLens = lens;
            FilterStatsHolder stats1 = display.statsHolder;
            FilterState.FilterResult r = display.filterState.resolveForSwitch(
                    BaseCameraDisplay.currentFilterName(display), display.cameraEngine.switchReason);
            if (stats1 != null && r.code != 0)
                FilterReporter.report((FilterReporter) stats1.reporter, r.code, "success", null,
                        r.filter, r.level, r.detail);
        } else {
            if (display.mainHandler == null) display.mainHandler = new Handler(Looper.getMainLooper());
            // The watchdog is armed only for a non-zero lens and only when CameraEngine enables
            // it, so lens 0 never gets a render timeout.
            boolean watchdog = actualLens != 0 && CameraEngine.isRenderWatchdogEnabled();
            if (watchdog) {
                StringBuilder builder = new StringBuilder("render timeout SCHEDULED (5s), cameraLens=").append(actualLens)
                        .append(", switchingMode=");
                FilterState timeoutState = display.filterState;
                String currentFilter;
                synchronized (timeoutState) {
                    currentFilter = timeoutState.currentFilter;
                }
                CameraLog.i(builder, currentFilter, "BaseCameraDisplay");
                // The timeout is kept in display.renderTimeout so the error callbacks can cancel
                // it before it fires.
                display.renderTimeout = new Runnable() {
                    @Override
                    public void run() {
                        com.google.android.gms.internal.mlkit_vision_segmentation_bundled.InsetsAndLogHelpers.appendAndLogWarn(new StringBuilder("render timeout FIRED, mSwitchCamera=")
                                .append(display.switchCamera).append(", mSwitchCount="),
                                display.switchCount, "BaseCameraDisplay", null);
                        if (actualLens == 1) {
                            LogUtils.w("WIDE_PROBE", "render_timeout_summary mSwitchCount="
                                    + display.switchCount + " " + display.cameraEngine.describeState(), null);
                        }
                        // If switchCamera was cleared before the 5 s ran out, the timeout only
                        // logs and returns.
                        if (!display.switchCamera) return;
                        // Example: lens 2 times out while not in zoom mode, so it is blacklisted,
                        // switchReason becomes "render_timeout", forceZoomRatio is set and lens 2
                        // is opened again; if isZoomModeFor(2) then holds and it times out again,
                        // the result is reported as "render_timeout_zoom" and lens 0 is opened.
                        boolean alreadyInZoomMode = CameraEngine.isZoomModeFor(actualLens);
                        LogUtils.w("BaseCameraDisplay", "lens render timeout, cameraLens=" + actualLens
                                + ", alreadyInZoomMode=" + alreadyInZoomMode, null);
                        display.switchCamera = false;
                        display.switchCount = 0;
                        FilterState retryState = display.filterState;
                        // The retry count is reset under the filterState lock before any reopen.
                        synchronized (retryState) {
                            retryState.retryCount = 0;
                        }
                        display.cameraReady = false;
                        display.renderPending = false;
                        if (!alreadyInZoomMode) {
                            CameraLog.d(new StringBuilder("CameraFilter FAILED, retry with zoom-ratio mode, cameraLens="),
                                    "BaseCameraDisplay", actualLens);
                            CameraEngine.blacklistLens(actualLens);
                            display.cameraEngine.switchReason = "render_timeout";
                            display.cameraEngine.forceZoomRatio = true;
                            display.openLens(actualLens);
                        } else {
                            com.google.android.gms.internal.mlkit_vision_segmentation_bundled.InsetsAndLogHelpers.appendAndLogWarn(new StringBuilder("zoom-ratio ALSO timed-out, fallback to MAIN (lens not blacklisted), cameraLens="),
                                    actualLens, "BaseCameraDisplay", null);
                            FilterStatsHolder stats2 = display.statsHolder;
                            FilterState.FilterResult r2 = display.filterState.resolve(
                                    BaseCameraDisplay.currentFilterName(display), "render_timeout");
                            if (stats2 != null && r2.code != 0)
                                stats2.report(r2.code, r2.level, "render_timeout_zoom", r2.filter, r2.detail);
                            display.openLens(0);
                        }
                    }
                };
                // Delay of 5000 ms on the main looper, matching the "5s" in the log line.
                display.mainHandler.postDelayed(display.renderTimeout, 5000);
            }
            // Runs on the GL thread in this order: surface preparation, a pending reopen, then
            // renderPending cleared and currentLens set.
            display.glSurfaceView.queueEvent(new Runnable() {
                @Override
                public final void run() {
                    CameraLog.d(new StringBuilder("GL queueEvent RUN, setUpCamera, cameraLens="), "BaseCameraDisplay", actualLens);
                    display.prepareSurface();
                    if (display.cameraEngine.reopenPending)
                        display.reopenCamera();
                    display.renderPending = false;
                    display.currentLens = lens;
                }
            });
        }
    }

    @Override
    public final void onError(Throwable error) {
        CameraEngine cam = display.cameraEngine;
        LogUtils.e("BaseCameraDisplay", "onError, cameraLens="
                + requestedLens + ", actualCameraLens=" + actualLens + ", err=" + error, null);
        // Every switching and readiness flag is cleared, along with switchCount.
        display.cameraReady = false;
        display.renderPending = false;
        display.switchInProgress = false;
        display.zoomPending = false;
        display.switchCamera = false;
        display.switchCount = 0;
        // The timeout is cancelled and cleared only when a main handler exists; without a handler,
        // renderTimeout stays set.
        if (display.renderTimeout != null) {
            if (display.mainHandler != null) {
                display.mainHandler.removeCallbacks(display.renderTimeout);
                display.renderTimeout = null;
            }
        }
        // Tears the engine down in order: close, release, destroy, stop.
        if (cam != null) {
            cam.closeCamera();
            cam.releaseCamera();
            cam.destroyCamera();
            cam.stopCamera();
        }
        FilterStatsHolder stats = display.statsHolder;
        // resolve is called with a null reason, and a zero result code skips reporting.
        FilterState.FilterResult r = display.filterState.resolve(BaseCameraDisplay.currentFilterName(display), null);
        if (stats != null && r.code != 0)
            display.postOnMain(new CameraErrorReportTask(stats, r));
        // A failure on lens 0 gets no further reopen from here.
        if (actualLens != 0)
            display.postOnMain(new Runnable() {
                @Override
                public final void run() {
                    // Uses the captured engine reference: the fallback is skipped if the display
                    // was released, if its engine was replaced before this runs, or if the engine
                    // was null.
                    if (!display.released && cam != null && display.cameraEngine == cam)
                        display.openLens(0);
                }
            });
    }

    /**
     * A lighter path than onError: the engine is not torn down and the switch flags keep their
     * values, while the timeout is cancelled, the failure is reported as camera_open_failed and
     * lens 0 is always reopened.
     */
    @Override
    public final void onNonMainLensError() {
        com.google.android.gms.internal.mlkit_vision_segmentation_bundled.InsetsAndLogHelpers.appendAndLogWarn(new StringBuilder("onNonMainLensError, cameraLens="),
                requestedLens, "BaseCameraDisplay", null);
        display.cameraReady = false;
        display.renderPending = false;
        if (display.renderTimeout != null) {
            if (display.mainHandler != null) {
                display.mainHandler.removeCallbacks(display.renderTimeout);
                display.renderTimeout = null;
            }
        }
        FilterStatsHolder stats = display.statsHolder;
        FilterState.FilterResult r = display.filterState.resolve(BaseCameraDisplay.currentFilterName(display), null);
        if (stats != null && r.code != 0)
            display.postOnMain(new CameraOpenFailedReportTask(stats, r));
        display.postOnMain(new Runnable() {
            @Override
            public final void run() {
                display.openLens(0);
            }
        });
    }
}
