package com.renvizo.preview.viewmodel;

import com.renvizo.preview.db.entity.BorderEntity;

import java.util.Comparator;

/**
 * Orders borders by the time their red dot went online, so the maximum is the newest one.
 */
public final class BorderRedDotComparator implements Comparator<BorderEntity> {

    @Override
    public int compare(BorderEntity a, BorderEntity b) {
        return Long.compare(a.mRedDotOnlineTime, b.mRedDotOnlineTime);
    }
}
