/*
 * Lets sequential dialog tasks be cancelled by reset and stopped after a task that claims the
 * single startup dialog slot. Callers capture the generation before a task runs and pass it back
 * to onTaskCompleted. All state is behind one lock.
 */
package com.renvizo.preview.utils

class SequentialDialogSessionGate {

    private var sessionGeneration = 0L

    private var startupDialogSlotOccupied = false

    @Synchronized
    fun captureSessionGeneration(): Long {
        return sessionGeneration
    }

    @Synchronized
    fun isStartupDialogSlotOccupied(): Boolean {
        return startupDialogSlotOccupied
    }

    @Synchronized
    fun shouldSkipTask(canRunAfterStartupDialogSlotOccupied: Boolean): Boolean {
        return startupDialogSlotOccupied && !canRunAfterStartupDialogSlotOccupied
    }

    @Synchronized
    fun onTaskCompleted(
        callbackGeneration: Long,
        shouldContinue: Boolean,
        occupiesStartupDialogSlotOnStop: Boolean
    ): Boolean {
        // A mismatch means reset happened meanwhile, so the stale result is ignored and the slot
        // left untouched.
        if (callbackGeneration != sessionGeneration) {
            return false
        }
        if (!shouldContinue && occupiesStartupDialogSlotOnStop) {
            startupDialogSlotOccupied = true
        }
        return true
    }

    @Synchronized
    fun reset() {
        // Bumping the generation invalidates every in-flight callback.
        sessionGeneration++
        startupDialogSlotOccupied = false
    }
}
