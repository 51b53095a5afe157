package com.renvizo.common.utils;

import java.util.concurrent.ConcurrentHashMap;

/** Same preferences cache as {@link SpUtils}, under another name. */
public final class SPUtils {
    public static final ConcurrentHashMap<String, SpUtils> INSTANCES = SpUtils.CACHE;

    private SPUtils() {
    }

    public static SpUtils getInstance(String name) {
        return SpUtils.getInstance(name);
    }
}
