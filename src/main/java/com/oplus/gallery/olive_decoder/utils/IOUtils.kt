/*
 * Closes Closeable or AutoCloseable resources, swallowing any exception thrown, and does nothing
 * when passed null.
 */
package com.oplus.gallery.olive_decoder.utils

import java.io.Closeable

/**
 * Utility class for IO operations
 */
object IOUtils {
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        runCatching {
            closeable?.close()
        }
    }

    @JvmStatic
    fun closeQuietly(autoCloseable: AutoCloseable?) {
        runCatching {
            autoCloseable?.close()
        }
    }
}
