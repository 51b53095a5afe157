package com.renvizo.preview.adapter;

/** Refreshes a fitting page's type row after the page's pending update has been applied. */
public class ResultConsumer implements Runnable {
    public final FitTypeListAdapter.FitTypeViewHolder holder;
    public final FitTypeListAdapter adapter;

    public ResultConsumer(FitTypeListAdapter.FitTypeViewHolder holder, FitTypeListAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        holder.borderAdapter.notifyDataSetChanged();
    }
}
