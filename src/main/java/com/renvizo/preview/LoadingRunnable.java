package com.renvizo.preview;

/** 0: queued on the GL thread by the old import editor's showLoading; once reached, the loading view stops. */
public final class LoadingRunnable implements Runnable {
    public final ImportEditActivity activity;
    public final int type;

    public LoadingRunnable(ImportEditActivity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void run() {
        if (type == 0) {
            activity.previewView.requestRender();
            activity.runOnUiThread(() -> activity.loadingView.stopLoading());
        }
    }
}
