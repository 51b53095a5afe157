package com.renvizo.preview.widget;

import androidx.recyclerview.widget.RecyclerView;

/** When the bound list's data changes, decides again whether the scroll thumb may show. */
public class OnLoadErrorConsumer extends RecyclerView.AdapterDataObserver {
    public final ScrollIndicatorView view;

    public OnLoadErrorConsumer(ScrollIndicatorView view) {
        this.view = view;
    }

    @Override
    public void onChanged() {
        view.post(view::updateCanShow);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }
}
