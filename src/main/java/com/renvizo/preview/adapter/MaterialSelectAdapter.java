/*
 * Shows Photo thumbnails loaded with Glide and attaches a SelectClickListener to each created
 * holder for taps forwarded through itemClickListener. The context, photos and inflater fields are
 * public and are not set by the int constructor, so a caller assigns them before the list is
 * shown.
 */
package com.renvizo.preview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.preview.R;
import com.renvizo.preview.viewholder.MaterialSelectViewHolder;

import java.util.List;

import v4.OnItemClickListener;

public class MaterialSelectAdapter extends RecyclerView.Adapter {

    /**
     * Must be set before binding, since Glide.with(context) loads every thumbnail through it.
     */
    public Context context;
    public List<Photo> photos;
    /**
     * Must be set before the RecyclerView creates holders.
     */
    public LayoutInflater inflater;

    // Always throws; instances are created with MaterialSelectAdapter(int)
    public MaterialSelectAdapter() {
        throw null;
    }

    public MaterialSelectAdapter(int i) {}

    @Override
    public final int getItemCount() {
        // A null list shows no rows, so photos may be assigned after the adapter is attached.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MaterialSelectViewHolder vh = (MaterialSelectViewHolder) holder;
        Photo photo = photos.get(position);
        Glide.with(context).load(photo.path).into(vh.image);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.preview_item_pick_select, parent, false);
        MaterialSelectViewHolder vh = new MaterialSelectViewHolder(itemView);
        itemView.setOnClickListener(new SelectClickListener(this, vh));
        return vh;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public OnItemClickListener itemClickListener;
}
