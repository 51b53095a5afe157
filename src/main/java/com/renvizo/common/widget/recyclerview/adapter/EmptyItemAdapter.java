/*
 * Supplies a RecyclerView with exactly one item, inflated from common_item_empty_header and
 * collapsed to zero size along the scroll axis. onAttachedToRecyclerView records the layout
 * orientation, and onCreateViewHolder then reads it, so the adapter must be attached before
 * holders are created; binding does nothing.
 */
package com.renvizo.common.widget.recyclerview.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.common.R;

public class EmptyItemAdapter extends RecyclerView.Adapter {

    public int orientation;
    public EmptyItemAdapter(){
    }
    @Override
    public final void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
             // Only a LinearLayoutManager updates the field; otherwise it keeps its default 0,
             // which equals RecyclerView.HORIZONTAL, so the item's width is the side that gets
             // zeroed.
             orientation = ((LinearLayoutManager) layoutManager).getOrientation();
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against parent without attaching gives the view layout params, which the next
        // lines edit.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_item_empty_header, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (orientation == RecyclerView.VERTICAL) layoutParams.height = 0;
        else layoutParams.width = 0;
        return new ViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        return 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
