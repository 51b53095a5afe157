/*
 * Runnable that reports a filter result under the "success" label, through the reporter held by a
 * stats holder, using the code, filter, level and detail captured at construction.
 */
package com.renvizo.camera.display;

import com.renvizo.preview.FilterReporter;
import com.renvizo.preview.FilterStatsHolder;

/**
 * 成功结果上报任务。
 */
public final class SuccessReportTask implements Runnable {
    public final FilterStatsHolder statsHolder;
    public final FilterState.FilterResult result;

    public SuccessReportTask(FilterStatsHolder statsHolder, FilterState.FilterResult result) {
        this.statsHolder = statsHolder;
        this.result = result;
    }

    @Override
    public void run() {
        // The holder's reporter is cast to FilterReporter, so a holder with another reporter type
        // throws ClassCastException here.
        FilterReporter.report((FilterReporter) statsHolder.reporter,
                result.code, "success", null,
                result.filter, result.level, result.detail);
    }
}
