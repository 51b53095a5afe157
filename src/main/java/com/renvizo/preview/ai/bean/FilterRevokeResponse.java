package com.renvizo.preview.ai.bean;

import androidx.annotation.Keep;

/**
 * Answer to a revoked recommendation: whether it was taken back and the day's counts after it.
 */
@Keep
public class FilterRevokeResponse {
    private boolean revoked;
    private int totalCount;
    private int usedCount;
    private int remainingCount;

    public boolean isRevoked() {
        return revoked;
    }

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
