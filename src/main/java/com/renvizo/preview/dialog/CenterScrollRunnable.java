/*
 * Scrolls a horizontal list so the item at a given position sits centered, by measuring the
 * laid-out item view against the list's width and scrolling by the difference. With smooth
 * scrolling it owns the fragment's isScrolling flag: it clears the flag itself when no scroll
 * happens, or hands the clearing to a ScrollEndRunnable posted after the animation.
 */
package com.renvizo.preview.dialog;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 滚动到居中位置的Runnable
 * 单一职责：执行滚动到指定位置使其居中的操作
 */
public final class CenterScrollRunnable implements Runnable {
    public final PhotoEditDialogFragment.EditItemListFragment fragment;
    public final LinearLayoutManager manager;
    public final int position;
    public final boolean smoothScroll;

    public CenterScrollRunnable(PhotoEditDialogFragment.EditItemListFragment fragment, LinearLayoutManager manager, 
                               int position, boolean smoothScroll) {
        this.fragment = fragment;
        this.manager = manager;
        this.position = position;
        this.smoothScroll = smoothScroll;
    }

    @Override
    public void run() {
        // findViewByPosition returns null when the item is not currently laid out, so only items
        // already on screen can be centered.
        View target = manager.findViewByPosition(position);
        if (target != null && fragment.recyclerView.getWidth() > 0) {
            // RecyclerView宽度除以2 = 居中位置
            int center = fragment.recyclerView.getWidth() / 2;
            // item中心坐标 = item的left + item的宽度除以2
            int itemCenter = target.getLeft() + (target.getWidth() / 2);
            // 计算中心偏差值
            int dx = itemCenter - center;

            // Example: a list width of 1080 gives a center of 540; an item with left 700 and width
            // 200 has its center at 800, so dx is 260 and the list is scrolled by 260 px.
            if (Math.abs(dx) > 0) {
                if (smoothScroll) {
                    fragment.recyclerView.smoothScrollBy(dx, 0);
                    // Update isScrolling flag after animation approx finishes (300ms)
                    fragment.recyclerView.postDelayed(new ScrollEndRunnable(this), 300);
                } else {
                    fragment.recyclerView.scrollBy(dx, 0);
                }
            } else {
                // No scroll needed, reset immediately
                if (smoothScroll) {
                    fragment.isScrolling = false;
                }
            }
        } else {
            // Target view missing or list not laid out yet, abort
            if (smoothScroll) {
                fragment.isScrolling = false;
            }
        }
    }
}
