package com.renvizo.common.utils

import java.util.WeakHashMap

/**
 * Holds a value for a single hand-off between callers.
 */
object DataHolder {

    /**
     * WeakHashMap may drop an entry once nothing else references the key string.
     */
    private val tempData = WeakHashMap<String, Any?>()

    fun <T> get(key: String): T? {
        // A read also removes the entry, so a second get for the same key returns null.
        return tempData.remove(key) as? T
    }

    fun put(key: String, data: Any?) {
        tempData[key] = data
    }
}
