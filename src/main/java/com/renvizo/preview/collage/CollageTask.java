package com.renvizo.preview.collage;

import java.util.Objects;

/**
 * One cloud collage job as CloudTaskManager runs it: the local source photo, its upload, the Task
 * V2 task on the server (taskId, progress, server status) and, once done, the generated layer
 * (resultPath) and where the collage was saved (albumPath, albumRowId, editId).
 * localStatus: preparing, uploading, queued (server "pending"), generating (server "processing"),
 * completed, failed, cancelled.
 */
public final class CollageTask {
    public final String operationId;
    public final String assetId;
    public final String sourcePhotoPath;
    public final CollageInfo info;
    public volatile String localStatus = "preparing";
    public volatile String taskId;
    public volatile String imageUrl;
    public volatile int progress;
    /** Moves on with every change the manager reports, so a view can tell two states apart. */
    public volatile long revision;
    public volatile Long estimatedWaitMs;
    public volatile String resultPath;
    public volatile String resultLocation;
    public volatile int errorCode;
    public volatile String errorMessage;
    public volatile boolean abandoned;
    public volatile String overwritePath;
    public volatile String albumPath;
    public volatile long albumRowId;
    public volatile long editId;
    public volatile String saveRequestId;
    public volatile boolean saveRequested;
    public volatile boolean albumPublished;

    public CollageTask(String operationId, String assetId, String sourcePhotoPath, CollageInfo info) {
        this.operationId = operationId;
        this.assetId = assetId;
        this.sourcePhotoPath = sourcePhotoPath;
        this.info = info;
    }

    public boolean isCompleted() {
        return "completed".equals(localStatus);
    }

    public boolean isFinished() {
        return isCompleted() || "failed".equals(localStatus) || "cancelled".equals(localStatus);
    }

    public boolean isActive() {
        return !abandoned && !isFinished();
    }

    /** The photo is still going up to storage; the server has no task yet. */
    public boolean isCloudUpload() {
        return "uploading".equals(localStatus);
    }

    /** A save was asked for while the task had not finished. */
    public boolean isPendingUpload() {
        return saveRequested && !isFinished() && !abandoned;
    }

    public boolean isQueued() {
        return "queued".equals(localStatus);
    }

    public boolean isGenerating() {
        return "generating".equals(localStatus);
    }

    public boolean isPictureTask() {
        return info != null && !info.aiPostEdit;
    }

    public boolean matchesSaveRequestId(String requestId) {
        return Objects.equals(saveRequestId, requestId);
    }

    public boolean matchesSaveRequest(String requestId) {
        return saveRequested && requestId != null && requestId.equals(saveRequestId);
    }

    public boolean matchesEntity(long rowId, String path) {
        return (albumRowId > 0 && albumRowId == rowId) || (path != null && path.equals(albumPath));
    }
}
