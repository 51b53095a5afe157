/*
 * Keeps one process-wide set of filter-recommendation counts in a volatile field, so a put on any
 * thread is seen by later readers; null means nothing stored yet or cleared.
 */
package aicache;

import aimodel.AutoButtonClickListener;

/**
 * Process-wide cache of the last filter-recommendation counts read from the server.
 */
public final class FilterRecommendCache {
    private static final FilterRecommendCache INSTANCE = new FilterRecommendCache();

    private volatile AutoButtonClickListener cached;

    public static FilterRecommendCache getInstance() {
        return INSTANCE;
    }

    public AutoButtonClickListener getCached() {
        return cached;
    }

    public void put(AutoButtonClickListener counts) {
        cached = counts;
    }

    public void clear() {
        cached = null;
    }
}
