package com.renvizo.preview;

import android.os.MessageQueue;

/** Once the resumed editor is idle, the preview draws again (its GL surface came back). */
public final class ResumeIdleHandler implements MessageQueue.IdleHandler {
    public final ImportEditActivityV2 activity;

    public ResumeIdleHandler(ImportEditActivityV2 activity) {
        this.activity = activity;
    }

    @Override
    public final boolean queueIdle() {
        if (!activity.isFinishing() && activity.glView != null) {
            activity.glView.getPreviewRender().forceRender = true;
            activity.glView.requestRender();
        }
        return false;
    }
}
