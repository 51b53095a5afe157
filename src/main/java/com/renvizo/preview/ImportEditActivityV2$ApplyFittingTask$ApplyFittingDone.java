/*
 * Posted by the fitting task when its work is done: it shows the video item on the activity, then
 * runs the task's completion callback, if there is one.
 */
package com.renvizo.preview;

public final class ImportEditActivityV2$ApplyFittingTask$ApplyFittingDone implements Runnable {

    public final ImportEditActivityV2$ApplyFittingTask owner;

    public ImportEditActivityV2$ApplyFittingTask$ApplyFittingDone(ImportEditActivityV2$ApplyFittingTask task) {
        owner = task;
    }

    @Override
    public final void run() {
        ImportEditActivityV2$ApplyFittingTask task = owner;
        ImportEditActivityV2 activity = task.activity;
        int i = ImportEditActivityV2.ZERO_INDEX;
        activity.showVideoItem();
        Runnable nextTask = task.onDone;
        if (nextTask != null) {
            nextTask.run();
        }
    }
}
