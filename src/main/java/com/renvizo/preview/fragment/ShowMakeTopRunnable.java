/*
 * Shows the pin-to-top tip bubble over the first visible row of the theme list, then queues a
 * delayed message to the fragment's bubble hide handler.
 */
package com.renvizo.preview.fragment;

import com.renvizo.preview.db.entity.ThemeEntity;

import java.util.List;

/** Shows, once, the tip that a long press pins a filter to the top of the list. */
public final class ShowMakeTopRunnable implements Runnable {
    public final ThemesResourceFragment fragment;
    public final List<ThemeEntity> themes;

    public ShowMakeTopRunnable(ThemesResourceFragment fragment, List<ThemeEntity> themes) {
        this.fragment = fragment;
        this.themes = themes;
    }

    @Override
    public void run() {
        if (!fragment.isAdded() || themes == null || themes.isEmpty() || fragment.themeTopBubbleTips == null) {
            return;
        }
        // The shown flag is stored before the row check. So even when no row is laid out yet, the
        // tip counts as shown and never comes back.
        fragment.getPackageSpUtils().putBoolean("kapi_show_make_top", true);
        android.view.View first = fragment.themesRecycler.getChildAt(0);
        if (first != null) {
            fragment.positionBubble(first, fragment.themeTopBubbleTips);
            fragment.themeTopBubbleTips.setVisibility(android.view.View.VISIBLE);
            // Message 0 is queued 3000 ms after the bubble appears.
            fragment.bubbleHideHandler.sendEmptyMessageDelayed(0, 3000L);
        }
    }
}
