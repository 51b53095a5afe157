package com.renvizo.common.utils

import java.util.HashMap

/**
 * Holds a value for a single hand-off between callers.
 */
object DataHolder {

    /**
     * HashMap keeps each entry until it is read, whether or not the key string is still referenced.
     */
    private val tempData = HashMap<String, Any?>()

    fun <T> get(key: String): T? {
        // A read also removes the entry, so a second get for the same key returns null.
        return tempData.remove(key) as? T
    }

    fun put(key: String, data: Any?) {
        tempData[key] = data
    }
}
