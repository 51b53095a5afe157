package com.renvizo.preview;

/** The import editor's delayed hide of its loading view (0); cancelDelayedHide removes it. */
public final class FrameCallbackHandler implements Runnable {
    public final ImportEditActivityV2 activity;
    public final int type;

    public FrameCallbackHandler(ImportEditActivityV2 activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void run() {
        if (type == 0 && activity.loadingView != null) {
            activity.loadingView.stopLoading();
        }
    }
}
