/*
 * Refreshes the import editor's preview only when type is 0; any other type leaves run doing
 * nothing.
 */
package com.renvizo.preview;

/** 0: refreshes the import editor's preview. */
public final class RefreshRunnable implements Runnable {
    public final ImportEditActivityV2 activity;
    public final int type;

    public RefreshRunnable(ImportEditActivityV2 activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void run() {
        if (type == 0) {
            activity.refreshPreview();
        }
    }
}
