/*
 * Inflates one of two cell layouts depending on whether the film skin is on, binds each
 * FitTypeEntity's name, icon and selected state, and reports taps through clickDataListener with
 * the position and entity. items and selectedIds are public fields set by callers, and changes to
 * them only show once the adapter is notified.
 */
package com.renvizo.preview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvizo.common.utils.SkinUtils;
import com.renvizo.preview.R;
import com.renvizo.preview.db.entity.FitTypeEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import v4.ItemClickCallback;

/**
 * The horizontal row of fitting types inside one page of the fitting sheet: icon and name of each
 * type, the ones in selectedIds shown selected; a tap goes to the click listener with its
 * position.
 */
public class FittingTypeListItemAdapter extends RecyclerView.Adapter<FittingTypeListItemAdapter.ItemHolder> {
    public final Context context;
    public final LayoutInflater inflater;
    /**
     * Raw list in which every element must be a FitTypeEntity, because binding and clicks cast to
     * that type; null counts as empty.
     */
    public List items = new ArrayList();
    /**
     * Compared against item.getId(); a null set shows nothing as selected.
     */
    public Set<String> selectedIds = new HashSet<>();
    public ItemClickCallback<FitTypeEntity> clickDataListener;

    public FittingTypeListItemAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setClickDataListener(ItemClickCallback<FitTypeEntity> clickDataListener) {
        this.clickDataListener = clickDataListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The skin is checked each time a holder is created, so holders made before a skin change
        // keep the old layout.
        View view = inflater.inflate(SkinUtils.isFilmSkinEnabled()
                ? R.layout.preview_fitting_list_square1_film : R.layout.preview_fitting_list_square1, parent, false);
        ItemHolder holder = new ItemHolder(view);
        // Attached once per holder, and the position is read when the click happens, so a recycled
        // holder reports the item it currently shows.
        view.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            // A position of -1 means the holder has no adapter position, for example while it is
            // being removed; those taps, and taps with no listener set, are dropped.
            if (position >= 0 && clickDataListener != null) {
                clickDataListener.onItemClick(position, (FitTypeEntity) items.get(position));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        FitTypeEntity item = (FitTypeEntity) items.get(position);
        holder.nameView.setText(item.getName());
        Glide.with(context).load(item.getIconUrl()).into(holder.coverView);
        // Drives the selected-state drawables of the cell.
        holder.itemView.setSelected(selectedIds != null && selectedIds.contains(item.getId()));
    }

    public static final class ItemHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final ImageView coverView;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            coverView = itemView.findViewById(R.id.ivCover);
        }
    }
}
