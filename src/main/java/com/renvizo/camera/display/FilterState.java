package com.renvizo.camera.display;

import android.text.TextUtils;

/**
 * What the display last reported about the camera filter (the lens/filter combination on screen),
 * so a failure or recovery is reported once and not on every retry.
 */
public final class FilterState {
    public static final String LEVEL_ERROR = "error";
    public static final String LEVEL_INFO = "info";

    /** Name of the filter on screen; "cameraFilter" stands for the plain camera. */
    public String currentFilter = "";
    public int retryCount;
    public String lastReported;

    /** A report to make: code 0 means nothing new to report. */
    public static final class FilterResult {
        public final int code;
        public final String level;
        public final String filter;
        public final String detail;

        public FilterResult(int code, String level, String filter, String detail) {
            this.code = code;
            this.level = level;
            this.filter = filter;
            this.detail = detail;
        }
    }

    /** A failure of the filter; reason null means a plain open error. */
    public synchronized FilterResult resolve(String filterName, String reason) {
        retryCount++;
        String filter = TextUtils.isEmpty(filterName) ? "cameraFilter" : filterName;
        String key = filter + "|" + (reason == null ? "error" : reason);
        if (key.equals(lastReported)) {
            return new FilterResult(0, LEVEL_ERROR, filter, reason);
        }
        lastReported = key;
        return new FilterResult(1, LEVEL_ERROR, filter, reason == null ? "open_error" : reason);
    }

    /** A switch that succeeded; it is worth a report only when it followed a failure. */
    public synchronized FilterResult resolveForSwitch(String filterName, String switchReason) {
        String filter = TextUtils.isEmpty(filterName) ? "cameraFilter" : filterName;
        if (switchReason == null || lastReported == null) {
            return new FilterResult(0, LEVEL_INFO, filter, switchReason);
        }
        lastReported = null;
        retryCount = 0;
        return new FilterResult(1, LEVEL_INFO, filter, switchReason);
    }
}
