package com.renvizo.preview;

/**
 * 0: nothing further to do (the default callback); 2: media were added, the cover strip scrolls to the
 * current item; 3: the edits are written, submit the import.
 */
public final class EditActionRunnable implements Runnable {
    public final ImportEditActivityV2 activity;
    public final int type;

    public EditActionRunnable(ImportEditActivityV2 activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    @Override
    public final void run() {
        if (type == 2) {
            activity.coverList2.scrollToPosition(activity.coverAdapter.toAdapterPosition(activity.currentIndex));
        } else if (type == 3) {
            activity.runOnUiThread(activity::submitImport);
        }
    }
}
