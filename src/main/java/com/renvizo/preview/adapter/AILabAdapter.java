/*
 * RecyclerView adapter that reports zero items; creating or binding a holder throws, and the
 * click-listener setter keeps nothing.
 */
package com.renvizo.preview.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import callback.OnItemClickListener;

public class AILabAdapter extends RecyclerView.Adapter {

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // throw null raises a NullPointerException here.
        throw null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AILabViewHolder viewHolder = (AILabViewHolder) holder;
        throw null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    public static final class AILabViewHolder extends RecyclerView.ViewHolder {

        protected AILabViewHolder() {
            // Passes null as the item view, which the RecyclerView.ViewHolder constructor rejects
            // with an IllegalArgumentException.
            super(null);
        }
    }
}
