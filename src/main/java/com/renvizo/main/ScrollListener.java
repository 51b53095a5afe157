/*
 * Loads the next history page when the scroll view nears the end of its content.
 */
package com.renvizo.main;

import android.view.View;

import androidx.core.widget.NestedScrollView;

/** Scrolling the points list to its end loads the next page, when there is one. */
public final class ScrollListener implements NestedScrollView.OnScrollChangeListener {
    public final AiProPointsHistoryDialogFragment fragment;
    public final NestedScrollView scrollView;

    public ScrollListener(AiProPointsHistoryDialogFragment fragment, NestedScrollView scrollView) {
        this.fragment = fragment;
        this.scrollView = scrollView;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        View content = v.getChildAt(0);
        // Skips while a load runs, or when the load-more button is hidden, which the history
        // consumer does once the server reports no more pages.
        if (content == null || fragment.loading || fragment.loadMoreButton.getVisibility() != View.VISIBLE) {
            return;
        }
        // Triggers within a quarter of the view's height of the end: with a 1000 px view and 5000
        // px content, a scrollY of 3750 or more loads (3750 + 1000 >= 4750).
        if (scrollY + v.getHeight() >= content.getHeight() - v.getHeight() / 4) {
            fragment.pageIndex++;
            // The stored cursor is passed, so the consumer appends rather than clearing.
            fragment.loadHistory(fragment.query);
        }
    }
}
