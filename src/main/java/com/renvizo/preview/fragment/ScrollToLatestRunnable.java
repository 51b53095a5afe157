package com.renvizo.preview.fragment;

/** After the pager jumped to the newest item, selects and scrolls to its icon (page 0 = icon 4). */
public final class ScrollToLatestRunnable implements Runnable {
    private final MediaControlFragment fragment;

    public ScrollToLatestRunnable(MediaControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.binding == null || fragment.iconAdapter == null) {
            return;
        }
        fragment.iconAdapter.selectedPosition = 4;
        fragment.iconAdapter.notifyDataSetChanged();
        fragment.binding.rvIconList.scrollToPosition(4);
    }
}
