package com.renvizo.common.utils;

import android.content.Context;

import java.util.Collection;

/** The app context and a null-safe empty check. */
public final class CommonUtils {
    private CommonUtils() {
    }

    public static Context getAppContext() {
        return AppUtils.getContext();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
