/*
 * Runs after a smooth centering scroll: it clears the list fragment's isScrolling flag, then runs
 * and drops any pending scroll stored on the fragment.
 */
package com.renvizo.preview.dialog;

/**
 * 滚动结束延迟归零（处理 pendingScroll）Runnable
 */
public final class ScrollEndRunnable implements Runnable {
    public final CenterScrollRunnable centerRunnable;

    public ScrollEndRunnable(CenterScrollRunnable centerRunnable) {
        this.centerRunnable = centerRunnable;
    }

    @Override
    public void run() {
        PhotoEditDialogFragment.EditItemListFragment frag = centerRunnable.fragment;
        
        // 重置标志
        frag.isScrolling = false;
        
        // 处理待执行的滚动
        if (frag.pendingScroll != null) {
            // The flag is cleared before the pending scroll runs, so that scroll starts from a
            // non-scrolling state.
            frag.pendingScroll.run();
            frag.pendingScroll = null;
        }
    }
}
