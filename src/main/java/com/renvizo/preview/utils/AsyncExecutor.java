package com.renvizo.preview.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The camera module's background pool for fire-and-forget work (database writes, module start-up
 * tasks). Tasks run in submission order across up to four daemon threads.
 */
public final class AsyncExecutor {

    private static final AtomicInteger COUNT = new AtomicInteger();

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "preview-async-" + COUNT.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private AsyncExecutor() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
