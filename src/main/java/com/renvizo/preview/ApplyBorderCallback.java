/*
 * Runs on the UI thread after an ApplyBorderTask: lays the border overlays out from the item
 * container's current size, then runs the task's optional completion callback.
 */
package com.renvizo.preview;

public final class ApplyBorderCallback implements Runnable {
    public final ApplyBorderTask task;

    public ApplyBorderCallback(ApplyBorderTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        ApplyBorderTask task = this.task;
        ImportEditActivity activity = task.activity;
        ImportEditActivity.applyBorderToItem(activity);
        Runnable onComplete = task.onComplete;
        if (onComplete != null) {
            onComplete.run();
        }
    }
}
