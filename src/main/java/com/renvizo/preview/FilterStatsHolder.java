package com.renvizo.preview;

/**
 * Holds the reporter through which the camera display reports how the camera filter fared
 * (open failures, errors, recoveries).
 */
public final class FilterStatsHolder {
    /** The reporter; the display's reports expect a FilterReporter here. */
    public final Object reporter;

    public FilterStatsHolder(Object reporter) {
        this.reporter = reporter;
    }

    public void report(int code, String level, String label, String filter, String detail) {
        FilterReporter.report((FilterReporter) reporter, code, label, null, filter, level, detail);
    }
}
