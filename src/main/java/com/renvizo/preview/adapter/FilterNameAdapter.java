/*
 * Builds view holders for filter name rows. Each row is inflated from preview_item_filter_name
 * with the parent's context and is not attached to the parent, so RecyclerView attaches it itself.
 * Each holder sets its click listener once, when it is created, rather than on every bind. The
 * attach and detach hooks only call through to the base adapter.
 */
package com.renvizo.preview.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.preview.R;
import com.renvizo.preview.widget.RotatableLinearLayout;

public class FilterNameAdapter extends RecyclerView.Adapter {

    @Override
    public final int getItemCount() {
        throw null;
    }

    /**
     * Calls only the base class; no per-RecyclerView state is kept here.
     */
    @Override
    public final void onAttachedToRecyclerView(@NonNull RecyclerView paramRecyclerView) {
        super.onAttachedToRecyclerView(paramRecyclerView);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder paramViewHolder, int paramInt) {
        NameViewHolder fav = (NameViewHolder) paramViewHolder;
        if (paramInt >= 0) {
            throw null;
        }
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup paramViewGroup, int paramInt) {
        // The inflater is created from the parent's Context.
        View view = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.preview_item_filter_name, paramViewGroup, false);
        return new NameViewHolder(view);
    }

    @Override
    public final void onDetachedFromRecyclerView(@NonNull RecyclerView paramRecyclerView) {
        super.onDetachedFromRecyclerView(paramRecyclerView);
    }

    public void setOnItemClickListener(NameItemClickListener listener) {
    }

    public static interface NameItemClickListener {

    }

    public final class NameViewHolder extends RecyclerView.ViewHolder {

        public static final int DEFAULT_INDEX = 0;

        /**
         * Only the rotatable container gets a click listener, and it is built with this holder so
         * that it can reach it.
         */
        public NameViewHolder(@NonNull View itemView) {
            super(itemView);
            TextView tvFilterName = itemView.findViewById(R.id.tvFilterName);
            ImageView imgRight = itemView.findViewById(R.id.img_right);
            RotatableLinearLayout llContainer = itemView.findViewById(R.id.ll_container);
            LinearLayout llFilter = itemView.findViewById(R.id.ll_filter);
            llContainer.setOnClickListener(new d1.AddClickListener(this, 15));
        }
    }
}
