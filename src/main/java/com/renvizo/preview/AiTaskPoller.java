/*
 * Runs the task's life off the main thread. start() fixes the local file path and subscribes
 * await() on the io scheduler, so await can block on each network call and sleep between polls
 * without holding the UI. The single result then reaches accept() on the main thread. accept()
 * writes the AI effect into the editor's per-path effect map and, if that media is still on
 * screen, applies it and refreshes the preview. Any exception from await, cancellation included,
 * goes to AiErrorConsumer instead.
 */
package com.renvizo.preview;

import android.view.View;

import com.renvizo.common.album.entity.Photo;
import com.renvizo.network.bean.HttpResponse;
import com.renvizo.network.client.RetrofitClient;
import com.renvizo.preview.ai.bean.TaskResultResponse;
import com.renvizo.preview.ai.bean.TaskStatusResponse;
import com.renvizo.preview.ai.service.AIFilterService;
import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.collage.CollageTaskMaterializer;

import java.io.File;
import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The import editor's AI task is created: its status is polled until it ends, the result picture
 * is downloaded into the app's files, and it becomes the AI effect (1: AI repair, else AI
 * gameplay) of the media it was made for, shown on the preview. A failed task or download ends
 * the generating state through AiErrorConsumer; a result arriving after the user cancelled is
 * dropped.
 */
public final class AiTaskPoller implements Consumer<TaskResultResponse> {
    public static final long POLL_INTERVAL_MS = 1000L;
    public final ImportEditActivityV2 activity;
    public final String taskId;
    public final int type;
    public final String selectedKey;
    /**
     * Read when the poller is built, so the result is stored on the media that was current when
     * the task started, even if the user moves to another media before it ends.
     */
    public final String photoPath;
    /**
     * Set by start() and read by await(), so await must only run through start.
     */
    public String localPath;

    public AiTaskPoller(ImportEditActivityV2 activity, String taskId, int type, String selectedKey) {
        this.activity = activity;
        this.taskId = taskId;
        this.type = type;
        this.selectedKey = selectedKey;
        this.photoPath = activity.getCurrentPhoto().path;
    }

    public final Disposable start() {
        File dir = new File(activity.getFilesDir(), "ai");
        // For example, task id 42 gives ai/42.jpg under the app's private files directory.
        localPath = new File(dir, taskId + ".jpg").getPath();
        return Observable.fromCallable(this::await)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this, new AiErrorConsumer(activity, 0));
    }

    /** Polls the status until success or failure, then fetches the result and downloads its picture. */
    public final TaskResultResponse await() throws Exception {
        AIFilterService service = RetrofitClient.instance.create(AIFilterService.class);
        String status;
        do {
            // Checked before each status request, so a cancel takes effect within about one poll
            // interval.
            if (activity.isCancelled) {
                throw new IllegalStateException("AI task cancelled");
            }
            HttpResponse<TaskStatusResponse> response = service.getTaskStatus(taskId).blockingFirst();
            TaskStatusResponse data = response == null ? null : response.getData();
            if (data == null) {
                throw new IOException("no status for " + taskId);
            }
            status = data.getTaskStatus();
            // Only success, failed and cancelled end the polling. Any other status, such as
            // "running", waits POLL_INTERVAL_MS and asks again.
            if (!"success".equals(status) && !"failed".equals(status) && !"cancelled".equals(status)) {
                Thread.sleep(POLL_INTERVAL_MS);
            }
        } while (!"success".equals(status) && !"failed".equals(status) && !"cancelled".equals(status));
        // A failed or cancelled status becomes an exception whose message carries the status, and
        // it ends in AiErrorConsumer.
        if (!"success".equals(status)) {
            throw new IllegalStateException("AI task " + status);
        }
        TaskResultResponse result = service.getTaskResult(taskId).blockingFirst().getData();
        if (result == null || result.getResultData() == null || result.getResultData().getProcessedImage() == null) {
            throw new IOException("no result picture for " + taskId);
        }
        File target = new File(localPath);
        File dir = target.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // The temporary file sits in the same directory as the target and is also named from the
        // task id.
        CollageTaskMaterializer.downloadAndPublish(new File(dir, taskId + ".tmp"), target,
                result.getResultData().getProcessedImage(), null);
        return result;
    }

    @Override
    public final void accept(TaskResultResponse result) {
        // If the editor was cancelled, finishing or destroyed while the download ran, the result
        // is dropped without touching the UI.
        if (activity.isCancelled || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        MediaEffectInfo info = activity.effectInfoMap.get(photoPath);
        // If the media's entry is no longer in the map, nothing is recorded.
        if (info == null) {
            return;
        }
        String url = result.getResultData().getProcessedImage();
        if (type == 1) {
            info.setAiRepairInfo(taskId, url, localPath, selectedKey);
        } else {
            info.setAiPlayInfo(taskId, url, localPath, String.valueOf(result.getResultData().getGameplayID()), selectedKey);
        }
        // Progress is set to 100 and its timer released before the generating panel is hidden and
        // the top bar returns.
        ImportEditActivityV2.updateAiProgress(activity, 100);
        activity.releaseAiTimer();
        if (activity.aiGeneratingOverlay != null) activity.aiGeneratingOverlay.setVisibility(View.GONE);
        if (activity.aiGeneratingPanel != null) activity.aiGeneratingPanel.setVisibility(View.GONE);
        if (activity.aiTopBar != null) activity.aiTopBar.setVisibility(View.VISIBLE);
        Photo current = activity.getCurrentPhoto();
        // The effect is stored in every case. It is applied to the renderer only when the current
        // photo is the one the task was made for.
        if (current != null && photoPath.equals(current.path)) {
            activity.applyMediaEffect(info, true);
            activity.glView.getPreviewRender().refreshImage();
        }
        // The reported effect name follows the same type: the repair label when type is 1, else
        // the gameplay label.
        ImportEditActivityV2.reportEffectSelectFinish(type == 1 ? "AI修图" : "AI玩法", selectedKey);
    }
}
