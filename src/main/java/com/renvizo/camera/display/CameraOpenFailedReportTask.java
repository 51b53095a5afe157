/*
 * Runnable posted to the main thread by CameraLensCallback.onNonMainLensError; it reports a
 * resolved filter result to the stats holder under the "camera_open_failed" label, with its code,
 * level, filter and detail.
 */
package com.renvizo.camera.display;

import com.renvizo.preview.FilterStatsHolder;

/**
 * CameraLensCallback onNonMainLensError 时上报 camera_open_failed。
 */
public final class CameraOpenFailedReportTask implements Runnable {
    public final FilterStatsHolder statsHolder;
    public final FilterState.FilterResult result;

    public CameraOpenFailedReportTask(FilterStatsHolder statsHolder, FilterState.FilterResult result) {
        this.statsHolder = statsHolder;
        this.result = result;
    }

    @Override
    public final void run() {
        statsHolder.report(result.code, result.level, "camera_open_failed",
                result.filter, result.detail);
    }
}
