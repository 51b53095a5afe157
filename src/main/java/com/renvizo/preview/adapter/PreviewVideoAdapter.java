/*
 * RecyclerView adapter built around VideoAndPicIsTakedHolder rows, exposing its own nested
 * OnItemClickListener type through setOnItemClickListener.
 */
package com.renvizo.preview.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import a4.AppLogger;
import com.renvizo.preview.viewholder.VideoAndPicIsTakedHolder;

public class PreviewVideoAdapter extends RecyclerView.Adapter {

    @Override
    public int getItemCount() {
        throw null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast requires every holder passed in to be a VideoAndPicIsTakedHolder; any other
        // holder type throws ClassCastException here.
        VideoAndPicIsTakedHolder takedHolder = (VideoAndPicIsTakedHolder) holder;
        AppLogger.logDebug("PreviewVideoAdapter", "onBindViewHolder");
        throw null;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(null).inflate(0, parent, false);
        view.setRotation(0);
        new VideoAndPicIsTakedHolder(view);
        throw null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
    }

    /**
     * Nested listener type, separate from the v4.OnItemClickListener that the sibling adapters
     * take; it declares no methods.
     */
    public interface OnItemClickListener {
    }
}
