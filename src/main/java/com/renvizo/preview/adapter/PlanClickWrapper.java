package com.renvizo.preview.adapter;

import android.view.View;

/** A tap on a theme row of the oversea list goes to the listener with the row's position. */
public final class PlanClickWrapper implements View.OnClickListener {
    public final ThemesOverseasListAdapter.ThemesViewHolder holder;
    public final ThemesOverseasListAdapter.OnItemClickListener listener;
    public final int index;

    public PlanClickWrapper(ThemesOverseasListAdapter.ThemesViewHolder holder,
                            ThemesOverseasListAdapter.OnItemClickListener listener, int index) {
        this.holder = holder;
        this.listener = listener;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        int position = holder.getBindingAdapterPosition();
        if (position >= 0 && listener != null) {
            listener.onItemClick(position);
        }
    }
}
