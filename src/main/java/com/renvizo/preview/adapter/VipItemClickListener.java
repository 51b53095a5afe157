package com.renvizo.preview.adapter;

import android.view.View;

/** A tap on a subscription plan: it becomes the selected plan and the adapter's listener is told. */
public final class VipItemClickListener implements View.OnClickListener {
    public final VipAdapter adapter;
    public final VipAdapter.VipViewHolder holder;

    public VipItemClickListener(VipAdapter adapter, VipAdapter.VipViewHolder holder) {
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
