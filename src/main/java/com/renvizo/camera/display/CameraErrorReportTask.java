/*
 * Runnable posted to the main thread by CameraLensCallback.onError; it reports a resolved filter
 * result to the stats holder under the "camera_error" label, with its code, level, filter and
 * detail.
 */
package com.renvizo.camera.display;

import com.renvizo.preview.FilterStatsHolder;

/**
 * CameraLensCallback onError 时上报 camera_error。
 */
public final class CameraErrorReportTask implements Runnable {
    public final FilterStatsHolder statsHolder;
    public final FilterState.FilterResult result;

    public CameraErrorReportTask(FilterStatsHolder statsHolder, FilterState.FilterResult result) {
        this.statsHolder = statsHolder;
        this.result = result;
    }

    @Override
    public final void run() {
        statsHolder.report(result.code, result.level, "camera_error",
                result.filter, result.detail);
    }
}
