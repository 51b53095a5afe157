/*
 * Offers one shared instance with two ways of copying server operation data onto a BaseResEntity:
 * applyOperation overwrites every field from an Operation, while applyOperationsNew keeps the
 * stored icon and tag style when the new ones are empty. Both pass each time string through parse
 * with the entity's current value as the fallback.
 */
package com.renvizo.preview.utils;

import android.text.TextUtils;

import com.renvizo.base.basebean.Operation;
import com.renvizo.base.basebean.OperationsNew;
import com.renvizo.preview.db.entity.BaseResEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Copies a resource's operation settings from the server (red dot, activity tag, VIP level) onto
 * its stored row. Times come as "yyyy-MM-dd HH:mm:ss" in local time; a missing or unreadable time
 * leaves the stored value as it is.
 */
public final class ThemeOperationHelper {

    private ThemeOperationHelper() {
    }

    /**
     * The JVM initializes Holder on first access to INSTANCE, so the helper is created lazily and
     * only once.
     */
    public static final class Holder {
        public static final ThemeOperationHelper INSTANCE = new ThemeOperationHelper();

        private Holder() {
        }
    }

    public void applyOperation(BaseResEntity entity, Operation operation) {
        entity.setOperation(operation);
        entity.setResLevel(operation.getVipType());
        entity.mShowRedDot = operation.getIsShowRedPoint();
        entity.mRedDotUrl = operation.getRedPointIcon();
        entity.redPointIcon = operation.getRedPointIcon();
        // The same start and end strings fill two field pairs; each field falls back to its own
        // stored value, so the pairs can differ after an empty time.
        entity.redPointShowStartTime = parse(operation.getRedPointShowStartTime(), entity.redPointShowStartTime);
        entity.redPointShowEndTime = parse(operation.getRedPointShowEndTime(), entity.redPointShowEndTime);
        entity.mRedDotOnlineTime = parse(operation.getRedPointShowStartTime(), entity.mRedDotOnlineTime);
        entity.mRedDotOnlineEndTime = parse(operation.getRedPointShowEndTime(), entity.mRedDotOnlineEndTime);
        entity.mIsShowActive = operation.getIsShowActive();
        entity.activeTagStyle = operation.getActiveTagStyle();
        entity.activeShowStartTime = parse(operation.getActiveShowStartTime(), entity.activeShowStartTime);
        entity.activeShowEndTime = parse(operation.getActiveShowEndTime(), entity.activeShowEndTime);
        // Copies the values parsed just above, so these fields follow the same fallback.
        entity.mActiveStartTime = entity.activeShowStartTime;
        entity.mActiveEndTime = entity.activeShowEndTime;
    }

    public void applyOperationsNew(BaseResEntity entity, OperationsNew operations) {
        if (!TextUtils.isEmpty(operations.getRedPointIcon())) {
            entity.redPointIcon = operations.getRedPointIcon();
        }
        // Unlike redPointIcon, the low variant is overwritten even when the server sends it empty.
        entity.redLowPointIcon = operations.getRedLowPointIcon();
        entity.redPointShowStartTime = parse(operations.getRedPointShowStartTime(), entity.redPointShowStartTime);
        entity.redPointShowEndTime = parse(operations.getRedPointShowEndTime(), entity.redPointShowEndTime);
        if (!TextUtils.isEmpty(operations.getActiveTagStyle())) {
            entity.activeTagStyle = operations.getActiveTagStyle();
        }
        entity.activeLowTagStyle = operations.getActiveLowTagStyle();
        entity.activeShowStartTime = parse(operations.getActiveShowStartTime(), entity.activeShowStartTime);
        entity.activeShowEndTime = parse(operations.getActiveShowEndTime(), entity.activeShowEndTime);
    }

    private static long parse(String time, long fallback) {
        if (TextUtils.isEmpty(time)) {
            return fallback;
        }
        try {
            // A formatter is made per call because SimpleDateFormat is not thread-safe; it parses
            // in the device's default zone, and Locale.US keeps digit parsing independent of the
            // user's locale.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
            return date == null ? fallback : date.getTime();
        } catch (ParseException e) {
            return fallback;
        }
    }
}
