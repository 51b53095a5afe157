package com.renvizo.preview;

/** 7: refreshes the import editor's preview on the UI thread (postRefreshOnUi). */
public final class UiTask implements Runnable {
    public final ImportEditActivityV2 activity;
    public final int type;

    public UiTask(ImportEditActivityV2 activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void run() {
        if (type == 7) {
            activity.refreshPreview();
        }
    }
}
