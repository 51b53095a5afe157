package aimodel;

/**
 * The filter-recommendation counts as AIFilterRecommendManager hands them out and caches them.
 */
public final class AutoButtonClickListener {
    public final int totalCount;
    public final int usedCount;
    public final int remainingCount;

    public AutoButtonClickListener(int totalCount, int usedCount, int remainingCount) {
        this.totalCount = totalCount;
        this.usedCount = usedCount;
        this.remainingCount = remainingCount;
    }

    public boolean hasRemaining() {
        return remainingCount > 0;
    }
}
