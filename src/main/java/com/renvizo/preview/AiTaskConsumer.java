/*
 * Turns a finished upload into a server AI task. Any upload result other than Success ends the
 * generating state at once. Otherwise the uploaded object key and the selected item's key, read as
 * a number, form a create request that is sent on the io scheduler. The reply is handled on the
 * main thread: the task id is stored on the editor and a poller is started. The request and the
 * poller's subscription both go into the editor's aiDisposables, so disposing that set stops
 * either stage.
 */
package com.renvizo.preview;

import com.renvizo.network.client.RetrofitClient;
import com.renvizo.preview.ai.bean.TaskCreateImageInput;
import com.renvizo.preview.ai.bean.TaskCreateInputData;
import com.renvizo.preview.ai.bean.TaskCreateRequest;
import com.renvizo.preview.ai.service.AIFilterService;
import com.sensetime.community.bean.OssUploadResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The picture is uploaded: the AI task is created for it (1: AI repair, else AI gameplay, with
 * the selected item's key), its id kept and its result polled (AiTaskPoller); a failure goes to
 * AiErrorConsumer.
 */
public final class AiTaskConsumer implements Consumer<OssUploadResult> {
    public final ImportEditActivityV2 activity;
    public final int type;
    /**
     * Parsed into the request's gameplay id, and also passed unchanged to the poller, which
     * records it with the result.
     */
    public final String selectedKey;
    public final int width;
    public final int height;

    public AiTaskConsumer(ImportEditActivityV2 activity, int type, String selectedKey, int width, int height) {
        this.activity = activity;
        this.type = type;
        this.selectedKey = selectedKey;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void accept(OssUploadResult result) {
        // A failed upload takes the same error path as a failed request, carried by a made-up
        // exception.
        if (!(result instanceof OssUploadResult.Success)) {
            new AiErrorConsumer(activity, 0).accept(new IllegalStateException("upload failed"));
            return;
        }
        int gameplayId;
        try {
            // A non-numeric or null key, such as "abc", gives gameplay id 0 instead of failing.
            gameplayId = Integer.parseInt(selectedKey);
        } catch (NumberFormatException e) {
            gameplayId = 0;
        }
        TaskCreateRequest request = new TaskCreateRequest(type == 1 ? "ai_repair" : "ai_gameplay",
                new TaskCreateInputData(gameplayId, new TaskCreateImageInput(((OssUploadResult.Success) result).getObjectKey())));
        activity.aiDisposables.add(RetrofitClient.instance.create(AIFilterService.class).createTask(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A reply without data counts as a failure, and the editor keeps its previous
                    // task id.
                    if (response.getData() == null) {
                        new AiErrorConsumer(activity, 0).accept(new IllegalStateException("no task"));
                        return;
                    }
                    activity.currentAiTaskId = parseId(response.getData().getTaskId());
                    activity.aiDisposables.add(new AiTaskPoller(activity, response.getData().getTaskId(), type, selectedKey).start());
                }, new AiErrorConsumer(activity, 0)));
    }

    /**
     * Returns 0 for a non-numeric or null id. For example, "t-17" stores 0 as currentAiTaskId,
     * while the poller still uses the string id.
     */
    static int parseId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
