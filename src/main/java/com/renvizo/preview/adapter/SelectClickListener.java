package com.renvizo.preview.adapter;

import android.view.View;

import com.renvizo.preview.viewholder.MaterialSelectViewHolder;

/** A tap on a chosen item in the picker's selection strip goes to the adapter's listener. */
public final class SelectClickListener implements View.OnClickListener {
    public final MaterialSelectAdapter adapter;
    public final MaterialSelectViewHolder holder;

    public SelectClickListener(MaterialSelectAdapter adapter, MaterialSelectViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        int position = holder.getBindingAdapterPosition();
        if (position >= 0 && adapter.itemClickListener != null) {
            adapter.itemClickListener.onItemClick(position, view);
        }
    }
}
