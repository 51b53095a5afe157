/*
 * Holds three counts for a recommendation quota. There are no setters, so the fields are filled
 * reflectively, and each getter returns its field as read, or 0 if it was never filled.
 */
package response;

import androidx.annotation.Keep;

/**
 * The day's filter-recommendation counts (/social/filter/recommend/count).
 */
@Keep
public class FilterRecommendCountResponse {
    private int totalCount;
    private int usedCount;
    private int remainingCount;

    public int getTotalCount() {
        return totalCount;
    }

    public int getUsedCount() {
        return usedCount;
    }

    public int getRemainingCount() {
        return remainingCount;
    }
}
