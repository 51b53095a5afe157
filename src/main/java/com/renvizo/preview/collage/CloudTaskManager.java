/*
 * startCollage puts each collage in a concurrent map keyed by its operation id and uploads the
 * photo. The upload callback passes the task to one worker thread, where run creates the server
 * task, polls it and downloads the result. Every state change goes through update, which stamps
 * the status, raises the revision and posts the listener call to the main looper. The abandoned
 * flag is the only way cancel and run coordinate. run checks it between its steps, and cancel
 * sends a server request only once a task id exists. The find methods scan the same map from any
 * thread.
 */
package com.renvizo.preview.collage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvizo.network.TokenRequest;
import com.renvizo.network.tag.RequestTag;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.fragment.H5WebFragment;
import com.renvizo.preview.utils.OssUploadManager2;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the cloud collages: the source photo is uploaded to storage, a Task V2 "location_collage"
 * task is created with its URL, polled until it ends (as the server's pollAfterMs asks), and the
 * generated image is downloaded into the app's private files. Every change reaches the listener
 * on the main thread; a failure keeps the server's code and the message CollageErrorMessages picks.
 */
public final class CloudTaskManager {
    /**
     * Receives the same mutable task object that the worker goes on changing, so fields read later
     * may be newer than the change that was posted.
     */
    public interface Listener {
        void onTaskChanged(@NonNull CollageTask task);
    }

    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile CloudTaskManager instance;

    /**
     * The application context, so the singleton holds no activity.
     */
    private final Context context;
    private final Map<String, CollageTask> tasks = new ConcurrentHashMap<>();
    /**
     * A single thread runs every run and cancel in order. A cancel queued while run is polling
     * executes only after that run returns.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Created lazily, under the lock of client().
     */
    private TaskV2Client client;

    private CloudTaskManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CloudTaskManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CloudTaskManager.class) {
                if (instance == null) {
                    instance = new CloudTaskManager(context);
                }
            }
        }
        return instance;
    }

    @Nullable
    public CollageTask getTask(@Nullable String operationId) {
        return operationId == null ? null : tasks.get(operationId);
    }

    /**
     * Returns the first match in the map's iteration order, which a ConcurrentHashMap leaves
     * unspecified.
     */
    @Nullable
    public CollageTask findTaskByPath(@Nullable String path) {
        if (path == null) {
            return null;
        }
        for (CollageTask task : tasks.values()) {
            if (path.equals(task.albumPath) || path.equals(task.overwritePath) || path.equals(task.sourcePhotoPath)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Entity id and path are matched first; the plain path scan is the fallback.
     */
    @Nullable
    public CollageTask findTaskForEntity(@Nullable MediaEntity entity) {
        if (entity == null) {
            return null;
        }
        for (CollageTask task : tasks.values()) {
            if (task.matchesEntity(entity.getId(), entity.getPath())) {
                return task;
            }
        }
        return findTaskByPath(entity.getPath());
    }

    /** Starts a collage of SOURCEPATH with the ratio ASPECTRATIO ("w:h"); the task is returned at once. */
    public CollageTask startCollage(@NonNull String sourcePath, @NonNull CollageInfo info,
                                    @NonNull String aspectRatio, @Nullable Listener listener) {
        // The first UUID is the operation id, which serves as map key, idempotency key and result
        // file name; the second is the asset id.
        CollageTask task = new CollageTask(UUID.randomUUID().toString(), UUID.randomUUID().toString(), sourcePath, info);
        tasks.put(task.operationId, task);
        update(task, "uploading", listener);
        // onSuccess moves the rest of the work onto the worker thread; an upload error fails the
        // task with the upload's message.
        new OssUploadManager2("ai_collage").upload(new H5WebFragment.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                task.imageUrl = url;
                worker.execute(() -> run(task, aspectRatio, listener));
            }

            @Override
            public void onError(String error) {
                fail(task, new java.io.IOException(error), listener);
            }
        }, sourcePath);
        return task;
    }

    /** Cancels the server task (its points come back) and drops the local one. */
    public void cancel(@NonNull CollageTask task) {
        // Set first, so a run already in progress stops at its next check. Without a task id
        // (still uploading, or creation not yet returned), no request is sent, and run calls
        // cancel itself once creation returns.
        task.abandoned = true;
        String taskId = task.taskId;
        if (taskId == null) {
            return;
        }
        worker.execute(() -> {
            try {
                TaskV2Protocol.TaskCancelRequest body = new TaskV2Protocol.TaskCancelRequest();
                body.taskID = taskId;
                TaskV2Client.parseTaskEnvelope(client().api.cancel(new RequestTag("collage_cancel"),
                        TokenRequest.getSessionGeneration(), body).blockingFirst(), taskId);
                // Set directly, not through update, so no listener hears of the cancel.
                task.localStatus = "cancelled";
            } catch (Exception ignored) {
                // The server ends the task by itself; nothing more to do here.
            }
        });
    }

    private synchronized TaskV2Client client() {
        if (client == null) {
            client = new TaskV2Client();
        }
        return client;
    }

    private void run(CollageTask task, String aspectRatio, Listener listener) {
        try {
            TaskV2Protocol.TaskCreateRequest request = new TaskV2Protocol.TaskCreateRequest();
            request.idempotencyKey = task.operationId;
            TaskV2Protocol.TaskInput input = new TaskV2Protocol.TaskInput();
            input.imageUrl = task.imageUrl;
            input.aspectRatio = aspectRatio;
            input.operationId = task.operationId;
            input.assetId = task.assetId;
            input.configKey = task.info.resourceKey;
            request.inputData = input;
            // Read once, so create, status and result calls of one task all send the same session
            // generation.
            String generation = TokenRequest.getSessionGeneration();
            if (task.abandoned) {
                return;
            }
            TaskV2Protocol.TaskData data = TaskV2Client.parseTaskEnvelope(
                    client().api.create(new RequestTag("collage_create"), generation, request).blockingFirst(), null);
            task.taskId = data.taskID;
            // taskId is already stored, so this cancel can send its request. It is queued on this
            // same worker and runs after this run returns.
            if (task.abandoned) {
                cancel(task);
                return;
            }
            while (!TaskV2Protocol.isTerminalStatus(data.taskStatus)) {
                apply(task, data, listener);
                if (task.abandoned) {
                    return;
                }
                // A pollAfterMs of 0 or less still waits 100 ms; 2500 waits 2500.
                Thread.sleep(Math.max(100L, data.pollAfterMs));
                data = TaskV2Client.parseTaskEnvelope(client().api.status(generation, task.taskId).blockingFirst(), task.taskId);
            }
            // A terminal status other than success keeps the server's own status string and raw
            // error message, not the localised text fail picks.
            if (!"success".equals(data.taskStatus)) {
                task.localStatus = data.taskStatus;
                task.errorCode = data.error == null ? 0 : data.error.code;
                task.errorMessage = data.error == null ? null : data.error.message;
                update(task, data.taskStatus, listener);
                return;
            }
            data = TaskV2Client.parseTaskEnvelope(client().api.result(generation, task.taskId).blockingFirst(), task.taskId);
            File dir = new File(context.getFilesDir(), "collage");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new java.io.IOException("Cannot create " + dir);
            }
            // CollageTaskMaterializer.downloadAndPublish is given operationId.tmp and
            // operationId.jpg in the same folder, and the path of the .jpg becomes resultPath.
            File done = new File(dir, task.operationId + ".jpg");
            CollageTaskMaterializer.downloadAndPublish(new File(dir, task.operationId + ".tmp"), done,
                    data.resultData.imageUrl, "result_missing");
            task.resultPath = done.getAbsolutePath();
            task.resultLocation = data.resultData.location;
            task.info.generatedImagePath = task.resultPath;
            task.info.requestId = data.resultData.requestId;
            task.progress = 100;
            update(task, "completed", listener);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            fail(task, e, listener);
        }
    }

    /**
     * pending shows as queued; any other non-terminal status shows as generating.
     */
    private void apply(CollageTask task, TaskV2Protocol.TaskData data, Listener listener) {
        task.progress = data.progress;
        task.estimatedWaitMs = data.estimatedWaitMs;
        update(task, "pending".equals(data.taskStatus) ? "queued" : "generating", listener);
    }

    private void fail(CollageTask task, Throwable error, Listener listener) {
        // Only an ApiException carries a server code; every other error records 0.
        task.errorCode = error instanceof TaskV2Protocol.ApiException ? ((TaskV2Protocol.ApiException) error).code : 0;
        task.errorMessage = CollageErrorMessages.messageFor(error,
                context.getString(com.renvizo.preview.R.string.ai_collage_failed),
                context.getString(com.renvizo.preview.R.string.ai_collage_network_error));
        update(task, "failed", listener);
    }

    /**
     * The revision grows by one on every change, so a listener can tell a newer state of the same
     * task object from one it has already handled.
     */
    private void update(CollageTask task, String status, Listener listener) {
        task.localStatus = status;
        task.revision++;
        if (listener != null) {
            main.post(() -> listener.onTaskChanged(task));
        }
    }
}
