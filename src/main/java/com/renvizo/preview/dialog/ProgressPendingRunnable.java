package com.renvizo.preview.dialog;

/** A download-progress update held back while the item list scrolls, shown when it stops. */
public final class ProgressPendingRunnable implements Runnable {
    public final PhotoEditDialogFragment.EditItemListFragment fragment;
    public final int position;

    public ProgressPendingRunnable(PhotoEditDialogFragment.EditItemListFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void run() {
        if (fragment.adapter != null) {
            fragment.adapter.notifyItemChanged(position, "update_progress");
        }
    }
}
