package com.renvizo.preview.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.preview.R;

import java.util.List;

/**
 * The import editor's cover strip: one thumbnail per picked media, the selected one framed; the
 * edited cover replaces the plain thumbnail once it is made. A tap selects a media, a long press
 * asks to delete it.
 */
public class ImportEditCoverAdapter extends RecyclerView.Adapter<ImportEditCoverAdapter.CoverHolder> {
    public final Context context;
    public final List<Photo> items;
    /** Covers made with the edits, by media index. */
    public final SparseArray<Bitmap> covers = new SparseArray<>();
    public int selectedPosition;
    /** The first cover shows its video badge only while the player controls are hidden. */
    public boolean controlsShown;
    public OnItemClickListener listener;
    /** Runs when the list of media changed (media added). */
    public Runnable onOrderChanged;
    /** When set, an "add" cover after the media opens the picker with it. */
    public Runnable onAddClick;
    private static final int TYPE_ADD = 1;

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemLongClick(View targetDeleteView);
    }

    public ImportEditCoverAdapter(Context context, List<Photo> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** The adapter position of the media at index (one cover per media). */
    public int toAdapterPosition(int index) {
        return index;
    }

    /** The list of media changed: the covers made for the old order are dropped. */
    public void refreshData() {
        covers.clear();
        notifyDataSetChanged();
        if (onOrderChanged != null) {
            onOrderChanged.run();
        }
    }

    public void setCover(int index, Bitmap cover) {
        covers.put(index, cover);
        notifyItemChanged(toAdapterPosition(index));
    }

    @Override
    public int getItemViewType(int position) {
        return position == items.size() ? TYPE_ADD : 0;
    }

    @NonNull
    @Override
    public CoverHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CoverHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.import_item_edit_cover, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CoverHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            Glide.with(holder.cover).clear(holder.cover);
            holder.cover.setImageDrawable(null);
            holder.badge.setText("+");
            holder.badge.setVisibility(View.VISIBLE);
            holder.selected.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> onAddClick.run());
            holder.itemView.setOnLongClickListener(null);
            return;
        }
        Photo photo = items.get(position);
        Bitmap cover = covers.get(position);
        if (cover != null) {
            Glide.with(holder.cover).clear(holder.cover);
            holder.cover.setImageBitmap(cover);
        } else {
            Glide.with(holder.cover).load(!TextUtils.isEmpty(photo.mThumbPath) ? photo.mThumbPath : photo.path).into(holder.cover);
        }
        boolean badge = photo.isLiveType() || photo.isVideoType();
        holder.badge.setText(photo.isLiveType() ? "LIVE" : photo.isVideoType() ? "▶" : "");
        holder.badge.setVisibility(badge && (position != 0 || !controlsShown) ? View.VISIBLE : View.GONE);
        holder.selected.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            int old = selectedPosition;
            selectedPosition = pos;
            notifyItemChanged(old);
            notifyItemChanged(pos);
            if (listener != null) {
                listener.onItemClick(pos);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onItemLongClick(v);
            }
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return (items == null ? 0 : items.size()) + (onAddClick != null ? 1 : 0);
    }

    public static final class CoverHolder extends RecyclerView.ViewHolder {
        public final ImageView cover;
        public final TextView badge;
        public final View selected;

        public CoverHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.ivCover);
            badge = itemView.findViewById(R.id.tvCoverBadge);
            selected = itemView.findViewById(R.id.vCoverSelected);
        }
    }
}
