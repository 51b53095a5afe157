package com.renvizo.preview;

/** The media's ratio changed: the import editor lays its item container out for the new ratio. */
public final class RefreshUiTask implements Runnable {
    public final ImportEditActivityV2 activity;

    public RefreshUiTask(ImportEditActivityV2 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.updateItemLayout();
    }
}
