package com.renvizo.preview.commercial;

/**
 * When the membership banner shows: it has data, its user is settled as free (no refresh
 * outstanding), the account is neither blocked nor suspended, and the host does not hold it back.
 */
public final class VisibilityPolicy {
    private VisibilityPolicy() {
    }

    public static boolean shouldShow(boolean hasData, boolean freeUser, boolean needsRefresh,
            boolean blocked, boolean suspended, boolean suppressed) {
        return hasData && freeUser && !needsRefresh && !blocked && !suspended && !suppressed;
    }
}
