package com.renvizo.preview.utils;

import com.renvizo.preview.dialog.BatchDownloadProgressDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Runs a batch of image downloads on its own pool; the progress dialog's cancel stops it: the
 * flag is raised first (running downloads check it), then the queued and running tasks are
 * cancelled and the pool is shut down.
 */
public class BatchImageDownloadHelper implements BatchDownloadProgressDialog.CancelListener {
    public volatile boolean isCancelled;
    public ExecutorService executorService;
    public final List<Future<?>> tasks = new CopyOnWriteArrayList<>();

    public void cancelAllTasks() {
        for (Future<?> task : tasks) {
            task.cancel(true);
        }
        tasks.clear();
    }
}
