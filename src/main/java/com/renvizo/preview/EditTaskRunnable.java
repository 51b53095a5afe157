package com.renvizo.preview;

/**
 * 3: queued on the GL thread by showLoading; once the renderer reaches it, the loading view is
 * hidden shortly after (the delayed hide that cancelDelayedHide removes).
 */
public final class EditTaskRunnable implements Runnable {
    public final ImportEditActivityV2 activity;
    public final int type;

    public EditTaskRunnable(ImportEditActivityV2 activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void run() {
        if (type == 3) {
            activity.glView.requestRender();
            activity.runOnUiThread(() -> {
                // A new delayed hide is assigned; cancelDelayedHide removes it if loading starts again.
                activity.controller = new FrameCallbackHandler(activity, 0);
                activity.loadingView.postDelayed(activity.controller, 300L);
            });
        }
    }
}
