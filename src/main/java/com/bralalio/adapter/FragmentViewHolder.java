/*
 * Wraps a single item view as a RecyclerView view holder and adds only a view type constant equal
 * to zero.
 */
package com.bralalio.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * FragmentViewHolder for VP2
 *
 */
public final class FragmentViewHolder extends RecyclerView.ViewHolder {
    /**
     * DEFAULT_VIEW_TYPE
     */
    public static final int DEFAULT_VIEW_TYPE = 0;

    public FragmentViewHolder(View view) {
        super(view);
    }
}
