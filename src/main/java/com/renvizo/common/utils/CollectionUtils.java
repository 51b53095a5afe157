/*
 * Treats a null collection the same as an empty one, so one call covers both cases.
 */
package com.renvizo.common.utils;

import java.util.Collection;

/** Null-safe empty check for collections. */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
