package com.renvizo.main;

import android.view.View;

import io.reactivex.functions.Consumer;

/**
 * A points-history page could not be loaded: a first page shows the error in place of the list, a
 * next page offers a retry below it.
 */
public final class HistoryErrorConsumer implements Consumer<Throwable> {
    public final int source;
    public final AiProPointsHistoryDialogFragment fragment;
    public final boolean append;

    public HistoryErrorConsumer(int source, AiProPointsHistoryDialogFragment fragment, boolean append) {
        this.source = source;
        this.fragment = fragment;
        this.append = append;
    }

    @Override
    public void accept(Throwable error) {
        fragment.loading = false;
        if (fragment.getContext() == null) {
            return;
        }
        if (append) {
            fragment.pageStatusView.setText(R.string.main_ai_pro_history_retry);
            fragment.pageStatusView.setClickable(true);
            fragment.pageStatusView.setVisibility(View.VISIBLE);
        } else {
            fragment.statusView.setText(R.string.main_ai_pro_history_failed);
            fragment.statusView.setVisibility(View.VISIBLE);
        }
        fragment.reportLoadResult("fail", 0, null, error.getClass().getSimpleName());
    }
}
