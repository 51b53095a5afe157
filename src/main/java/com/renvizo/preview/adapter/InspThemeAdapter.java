/*
 * Lists theme icons, loading each ThemeEntity's iconUrl with Glide bound to the owning fragment.
 * Each created holder gets a ThemeClickListener built from this adapter and the holder, and the
 * click target is supplied through setOnItemClickListener.
 */
package com.renvizo.preview.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvizo.preview.R;
import com.renvizo.preview.db.entity.ThemeEntity;

import java.util.List;

import v4.OnItemClickListener;

public class InspThemeAdapter extends RecyclerView.Adapter {

    /**
     * Stored by reference; a null list shows no rows.
     */
    public final List<ThemeEntity> themes;
    public final Fragment fragment;
    public final LayoutInflater inflater;

    public InspThemeAdapter(Fragment fragment, List themes) {
        this.themes = themes;
        this.fragment = fragment;
        // Uses the fragment's context at construction, so the adapter has to be built while the
        // fragment is attached.
        this.inflater = LayoutInflater.from(fragment.getContext());
    }

    public static final class IconViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public IconViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ivIcon);
        }
    }

    @Override
    public final int getItemCount() {
        return themes == null ? 0 : themes.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        IconViewHolder vh = (IconViewHolder) holder;
        ThemeEntity theme = themes.get(position);
        // Glide.with(fragment) ties the request to the fragment's lifecycle, and into() replaces
        // any earlier load on a recycled ImageView.
        Glide.with(fragment).load(theme.iconUrl).into(vh.icon);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.preview_item_insp_theme, parent, false);
        IconViewHolder vh = new IconViewHolder(itemView);
        // Attached once per holder, not per bind, so the listener holds the holder rather than a
        // fixed position.
        itemView.setOnClickListener(new ThemeClickListener(this, vh));
        return vh;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public OnItemClickListener itemClickListener;
}
