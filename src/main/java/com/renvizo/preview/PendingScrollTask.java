package com.renvizo.preview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrolls the recently-deleted grid to the item the media viewer shows (entity i sits at adapter
 * position i + 1, after the tips header).
 */
public final class PendingScrollTask implements Runnable {
    public final RecycleActivity activity;
    public final int position;

    public PendingScrollTask(RecycleActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void run() {
        RecyclerView recyclerView = activity.recyclerView;
        if (recyclerView != null && activity.adapter != null) {
            recyclerView.scrollToPosition(position + 1);
        }
        activity.pendingScroll = null;
    }
}
