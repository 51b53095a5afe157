/*
 * Exposes SpUtils' shared cache of named preference stores and its factory under another name;
 * both go straight to SpUtils.
 */
package util;

import com.renvizo.common.utils.SpUtils;

import java.util.concurrent.ConcurrentHashMap;

/** Named preference files (the app's SpUtils cache). */
public final class KeyValueStore {
    /**
     * Holds the same map object as SpUtils.CACHE, so entries added through either name are seen by
     * both.
     */
    public static final ConcurrentHashMap<String, SpUtils> cache = SpUtils.CACHE;

    private KeyValueStore() {
    }

    public static SpUtils getInstance(String name) {
        return SpUtils.getInstance(name);
    }
}
