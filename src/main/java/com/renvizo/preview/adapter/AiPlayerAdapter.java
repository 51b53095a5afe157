/*
 * Shows a list of AiPlayerItem rows, each with a rounded thumbnail, a name cut to a fixed length,
 * and a border that marks the row at selectedPosition. Callers set the public items list directly
 * and move the highlight through setSelectedPosition, which redraws only the old and new rows.
 * Thumbnails come from a URL, from a drawable resource, or are cleared when neither is set. Clicks
 * are passed to the registered listener with the row's current position and the item bound to that
 * row.
 */
package com.renvizo.preview.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.renvizo.preview.R;
import com.renvizo.preview.bean.AiPlayerItem;

import java.util.List;

public class AiPlayerAdapter extends RecyclerView.Adapter<AiPlayerAdapter.AiPlayerViewHolder> {

    /**
     * Names longer than this become their first five characters plus "...": "Samantha" (8 chars)
     * is shown as "Saman...", while a 6-char name is shown unchanged.
     */
    private static final int NAME_MAX_COUNT = 6;
    /**
     * Assigned directly by callers, and can stay null; getItemCount and onBindViewHolder treat
     * null as an empty list.
     */
    public List<AiPlayerItem> items;
    /**
     * As an int field this starts at 0, so the first row is highlighted until it changes; a
     * negative value highlights no row.
     */
    public int selectedPosition;

    public OnItemClickListener itemClickListener;

    // This constructor always throws; the adapter is not meant to be created this way.
    public AiPlayerAdapter() {
        throw null;
    }

    // The argument is not used.
    public AiPlayerAdapter(int unused) {
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Both rows are notified so the old row drops its selected border and the new row gains it.
     * Passing -1 clears the highlight and only refreshes the old row; negative values are never
     * passed to notifyItemChanged.
     */
    public final void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        if (old >= 0) notifyItemChanged(old);
        if (position >= 0) notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows instead of throwing.
        return items != null ? items.size() : 0;
    }

    @NonNull
    @Override
    public AiPlayerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.preview_item_ai_player, parent, false);
        return new AiPlayerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AiPlayerViewHolder holder, int position) {
        // Skips positions outside the current list, for example when the list was replaced by a
        // shorter one before the rebind ran.
        if (items == null || position >= items.size()) return;

        AiPlayerItem item = items.get(position);
        String name = item.getName();
        if (name == null) {
            name = "";
        } else if (name.length() > NAME_MAX_COUNT) {
            // Long names are shortened and end with "..."
            name = name.substring(0, NAME_MAX_COUNT - 1) + "...";
        }
        holder.nameView.setText(name);
        // The border is recomputed on every bind, because a recycled holder may still carry the
        // selected background from another row.
        int borderRes = position == selectedPosition
                ? R.drawable.preview_bg_ai_player_item_selected
                : R.drawable.preview_bg_ai_player_item_normal;
        holder.selectedBorder.setBackgroundResource(borderRes);

        // RoundedCorners takes its radius in pixels, so the corners are 16 px whatever the screen
        // density.
        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                .transform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(16));
        // URL thumbnails take priority; a resource id of 0 means no thumbnail, and then any earlier
        // load is cleared along with the old image.
        if(item.isUsingUrlThumbnail()){
            Glide.with(holder.itemView.getContext())
                    .load(item.getThumbnailUrl())
                    .apply(requestOptions)
                    .into(holder.thumbnail);
        } else if (item.getThumbnailRes() != 0) {
            RequestManager requestManager = Glide.with(holder.itemView.getContext());
            // The resource id is boxed to Integer so Glide's load(Integer) overload treats it as a
            // resource id.
            Integer thumbnailRes = item.getThumbnailRes();
            RequestBuilder<Drawable> builder = requestManager.as(Drawable.class);
            builder.load(thumbnailRes)
                    .apply(requestOptions)
                    .into(holder.thumbnail);
        } else {
            // Clearing cancels any load still pending for this recycled ImageView, so an older
            // request cannot finish into it; the drawable is then reset so the previous row's
            // image does not remain.
            Glide.with(holder.itemView.getContext()).clear(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
        }

        // The item is captured at bind time, but the position is read at click time. The listener
        // field is checked when the click happens, so a listener set after binding still receives
        // clicks.
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener == null) return;
            int pos = holder.getAbsoluteAdapterPosition();
            // When the absolute adapter position is NO_POSITION, for example while an update is
            // pending, the layout position is used; the click is dropped only if both are
            // unavailable.
            int posSafe = pos != RecyclerView.NO_POSITION ? pos : holder.getLayoutPosition();
            if (posSafe == RecyclerView.NO_POSITION) return;

            itemClickListener.onItemClick(posSafe, item);
        });
    }

    /**
     * Holds the three child views found once at creation so each bind reuses them without new
     * lookups.
     */
    public static final class AiPlayerViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final View selectedBorder;
        public final TextView nameView;

        public AiPlayerViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            selectedBorder = itemView.findViewById(R.id.view_selected_border);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }

    public interface OnItemClickListener {
        /**
         * position is the adapter position when the click happened, and item is the object bound
         * to the row at that time.
         */
        void onItemClick(int position, AiPlayerItem item);
    }
}
