package com.renvizo.preview.adapter;

import android.view.View;

/** A tap on a theme icon of the inspiration strip goes to the adapter's listener with its position. */
public final class ThemeClickListener implements View.OnClickListener {
    public final InspThemeAdapter adapter;
    public final InspThemeAdapter.IconViewHolder holder;

    public ThemeClickListener(InspThemeAdapter adapter, InspThemeAdapter.IconViewHolder holder) {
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
