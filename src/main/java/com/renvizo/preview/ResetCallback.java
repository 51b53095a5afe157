package com.renvizo.preview;

/** The old import editor's borders were cleared by a reset: the preview draws without them. */
public final class ResetCallback implements Runnable {
    public final ImportEditActivity activity;

    public ResetCallback(ImportEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.previewView.requestRender();
    }
}
