package com.renvizo.preview;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the camera filter events as "camera_filter_state" events: code, result label, filter,
 * level and detail. The last events are kept for the diagnostics the lab screen shows.
 */
public final class FilterReporter {
    public static final String EVENT = "camera_filter_state";
    public static final int MAX_KEPT = 20;

    /** Receives each event, e.g. the analytics agent. */
    public interface Sink {
        void onEvent(String event, Map<String, Object> props);
    }

    public Sink sink;
    public final List<Map<String, Object>> events = new ArrayList<>();

    public FilterReporter() {
    }

    public FilterReporter(Sink sink) {
        this.sink = sink;
    }

    public static void report(FilterReporter reporter, int code, String label, String extra, String filter,
                              String level, String detail) {
        Map<String, Object> props = new LinkedHashMap<>();
        props.put("code", code);
        props.put("result", label);
        if (extra != null) {
            props.put("extra", extra);
        }
        props.put("filter", filter);
        props.put("level", level);
        props.put("detail", detail);
        Log.i("FilterReporter", EVENT + " " + props);
        synchronized (reporter.events) {
            reporter.events.add(props);
            if (reporter.events.size() > MAX_KEPT) {
                reporter.events.remove(0);
            }
        }
        if (reporter.sink != null) {
            reporter.sink.onEvent(EVENT, props);
        }
    }
}
