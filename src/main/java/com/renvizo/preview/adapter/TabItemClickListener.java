package com.renvizo.preview.adapter;

import android.view.View;

/** A tap on a tab of the menu: it becomes the selected one and the adapter's listener is told. */
public final class TabItemClickListener implements View.OnClickListener {
    public final TabMenuAdapter adapter;
    public final TabMenuAdapter.TabViewHolder holder;

    public TabItemClickListener(TabMenuAdapter adapter, TabMenuAdapter.TabViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        int position = holder.getBindingAdapterPosition();
        if (position < 0) {
            return;
        }
        adapter.selectedPosition = position;
        adapter.notifyDataSetChanged();
        if (adapter.itemClickListener != null) {
            adapter.itemClickListener.onItemClick(position, view);
        }
    }
}
