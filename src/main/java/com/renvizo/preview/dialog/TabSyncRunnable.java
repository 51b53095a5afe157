package com.renvizo.preview.dialog;

import com.google.android.material.tabs.TabLayout;

/**
 * Runs after the pager's layout: 0 refreshes the delete button's padding and the pager's layout
 * for the current tab; 1 moves the tab strip's selection to the selected tab.
 */
public final class TabSyncRunnable implements Runnable {
    public final PhotoEditDialogFragment fragment;
    public final int index;

    public TabSyncRunnable(PhotoEditDialogFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void run() {
        if (fragment.isDestroyed) {
            return;
        }
        if (index == 0) {
            fragment.updateDeletePadding();
            if (fragment.viewPager != null) {
                fragment.viewPager.requestLayout();
            }
            return;
        }
        TabLayout tabLayout = fragment.tabLayout;
        if (tabLayout == null) {
            return;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(fragment.selectedTab);
        if (tab != null && !tab.isSelected()) {
            tabLayout.selectTab(tab);
        }
    }
}
