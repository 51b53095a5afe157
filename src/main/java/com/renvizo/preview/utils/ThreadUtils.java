package com.renvizo.preview.utils;

/**
 * Runs work off the main thread on the module's background pool.
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    public static void runOnWorker(Runnable runnable) {
        AsyncExecutor.execute(runnable);
    }
}
