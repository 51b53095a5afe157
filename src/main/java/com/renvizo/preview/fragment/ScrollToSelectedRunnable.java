/*
 * Recenters the icon strip on adapter position currentPos + 4 after a drag settles, doing nothing
 * once the fragment is detached.
 */
package com.renvizo.preview.fragment;

/**
 * 滚动到选中位置的Runnable
 */
public final class ScrollToSelectedRunnable implements Runnable {
    public final ScrollListener scrollListener;

    public ScrollToSelectedRunnable(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void run() {
        if (!scrollListener.mediaFragment.isAdded()) return;
        scrollListener.mediaFragment.binding.rvIconList.smoothScrollToPosition(
            scrollListener.mediaFragment.currentPos + 4);
    }
}
