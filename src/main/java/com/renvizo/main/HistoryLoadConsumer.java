/*
 * Turns one page of points history into rows on the history dialog. It clears the loading flag,
 * and when the fragment's query is empty (a first page) it drops the existing rows and the count
 * before appending. It then stores the next cursor in the query, shows or hides the empty notice
 * and the load-more button, and reports the result. The query therefore doubles as the paging
 * cursor: the next load passes it, and an empty value makes the next page start over.
 */
package com.renvizo.main;

import android.view.View;
import android.widget.TextView;

import com.renvizo.network.apipro.ApiProContract;

import io.reactivex.functions.Consumer;

/**
 * A page of the points history: its entries are added as rows (the first page replaces the list),
 * and the next page is offered while the server has more.
 */
public final class HistoryLoadConsumer implements Consumer<ApiProContract.PointsHistory> {
    public final AiProPointsHistoryDialogFragment fragment;
    public final int source;

    public HistoryLoadConsumer(AiProPointsHistoryDialogFragment fragment, int source) {
        this.fragment = fragment;
        this.source = source;
    }

    @Override
    public void accept(ApiProContract.PointsHistory page) {
        // Cleared before the context check, so a detached fragment is not left marked as loading.
        fragment.loading = false;
        if (fragment.getContext() == null) {
            return;
        }
        if (fragment.query.isEmpty()) {
            fragment.historyRowContainer.removeAllViews();
            fragment.recordCount = 0;
        }
        for (ApiProContract.Entry entry : page.items) {
            TextView row = new TextView(fragment.getContext());
            row.setPadding(0, 16, 0, 16);
            row.setTextColor(0xFFFFFFFF);
            // Zero and positive points get a leading plus, e.g. 5 shows "+5" and -3 shows "-3";
            // the date is appended only when present.
            row.setText((entry.points >= 0 ? "+" : "") + entry.points + "  " + entry.reason
                    + (entry.createdAt == null ? "" : "  " + entry.createdAt));
            fragment.historyRowContainer.addView(row);
        }
        fragment.recordCount += page.items.size();
        // Example: hasMore true with cursor "c2" stores "c2" for the next load; hasMore false or a
        // null cursor stores "", so a later load clears the rows.
        fragment.query = page.hasMore && page.nextCursor != null ? page.nextCursor : "";
        fragment.pageStatusView.setVisibility(View.GONE);
        // recordCount is the total across pages, so the empty notice shows only when no page has
        // brought any entry.
        if (fragment.recordCount == 0) {
            fragment.statusView.setText(R.string.main_ai_pro_history_empty);
            fragment.statusView.setVisibility(View.VISIBLE);
        } else {
            fragment.statusView.setVisibility(View.GONE);
        }
        fragment.loadMoreButton.setVisibility(page.hasMore ? View.VISIBLE : View.GONE);
        fragment.pageStatusView.setClickable(true);
        fragment.reportLoadResult("success", page.items.size(), page.hasMore, "");
    }
}
