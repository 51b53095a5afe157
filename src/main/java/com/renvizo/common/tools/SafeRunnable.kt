/*
 * Runnable base: run calls safeRun and catches any Throwable, printing and logging it instead of
 * letting it reach the caller.
 */
package com.renvizo.common.tools

import logging.logDebug

abstract class SafeRunnable : Runnable {

    companion object {
        private const val TAG = "SafeRunnable"
    }

    override fun run() {
        try {
            safeRun()
        } catch (e: Throwable) {
            e.printStackTrace()
            logDebug(TAG, "run error: $this", e)
        }
    }

    abstract fun safeRun()

}
