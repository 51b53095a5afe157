package com.renvizo.preview;

/** The recently-deleted grid's first scroll: to the top, with the scroll indicator updated. */
public final class InitialScrollTask implements Runnable {
    public final RecycleActivity activity;

    public InitialScrollTask(RecycleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.recyclerView == null) {
            return;
        }
        activity.recyclerView.scrollToPosition(0);
        if (activity.scrollIndicator != null) {
            activity.scrollIndicator.updateCanShow();
        }
    }
}
