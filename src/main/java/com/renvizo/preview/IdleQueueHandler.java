package com.renvizo.preview;

import android.os.MessageQueue;

/** Once the resumed old import editor is idle, its preview draws again. */
public final class IdleQueueHandler implements MessageQueue.IdleHandler {
    public final ImportEditActivity activity;

    public IdleQueueHandler(ImportEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean queueIdle() {
        if (!activity.isFinishing()) {
            activity.previewView.requestRender();
        }
        return false;
    }
}
