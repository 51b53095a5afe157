package j6;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import logging.AppLogger;

/**
 * An import job the pool refused (it was shut down) is dropped and logged.
 */
public final class ImportRejectHandler implements RejectedExecutionHandler {

    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
        AppLogger.warn("ImportExecutor", "import job rejected", null);
    }
}
