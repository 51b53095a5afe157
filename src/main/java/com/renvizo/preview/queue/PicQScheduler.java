package com.renvizo.preview.queue;

import android.os.Handler;
import android.os.Looper;

import b7.PicQTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Consumer;

/** The picture queue: its tasks, oldest first, and the one executing. */
public class PicQScheduler {

    private static final PicQScheduler INSTANCE = new PicQScheduler();

    private final LinkedHashMap<String, PicQTask> tasks = new LinkedHashMap<>();
    private PicQTask executing;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static PicQScheduler getInstance() {
        return INSTANCE;
    }

    /** The queued tasks, the executing one included, oldest first. */
    public synchronized List<PicQTask> getAll() {
        return new ArrayList<>(tasks.values());
    }

    public synchronized PicQTask getExecuting() {
        return executing;
    }

    /**
     * Hands the source file of the task of this generation to onSuccess (on the main thread), or
     * an error to onError when no queued task has that generation or its file is not there.
     */
    public void requestLocalFile(long generation, Consumer<String> onSuccess, Consumer<Throwable> onError) {
        String path = null;
        synchronized (this) {
            for (PicQTask task : tasks.values()) {
                if (task.generation == generation) {
                    path = task.localFilePath;
                    break;
                }
            }
        }
        final String localFilePath = path;
        if (localFilePath != null && new File(localFilePath).isFile()) {
            mainHandler.post(() -> onSuccess.accept(localFilePath));
        } else {
            mainHandler.post(() -> onError.accept(new FileNotFoundException("no local file for generation " + generation)));
        }
    }
}
