/*
 * Plain holder for FeedBackMediaAdapter's add tile; it keeps no view references of its own.
 */
package com.renvizo.main.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class AddMediaViewHolder extends RecyclerView.ViewHolder {

    public AddMediaViewHolder(View view) {
        super(view);
    }
}
