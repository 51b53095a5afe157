package com.renvizo.preview;

/** Queued on the GL thread: the import editor's preview goes back to its base zoom on the UI thread. */
public final class ZoomResetTask implements Runnable {
    public final ImportEditActivityV2 activity;

    public ZoomResetTask(ImportEditActivityV2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.runOnUiThread(() -> {
            if (activity.zoomLayout != null) {
                activity.zoomLayout.realZoomTo(activity.baseZoom, false);
            }
        });
    }
}
