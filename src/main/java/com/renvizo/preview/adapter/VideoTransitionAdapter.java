/*
 * Shows a horizontal list of transition covers with a name, a selection frame and an optional
 * progress overlay. Callers fill the public items list and may set a click listener.
 * onCreateViewHolder resizes each cell once, and onBindViewHolder redraws it from the item's
 * state, progress and selectedPosition. A tap goes through setSelectedPosition, which rebinds the
 * old and new cells, and then reaches the listener. updateProgress finds an item by id, changes it
 * in place and rebinds only that row.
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
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.widget.CircleProgressView;
import com.renvizo.preview.R;

import java.util.ArrayList;

/**
 * Rows come from items and their order; after callers change the list they must notify the adapter
 * themselves.
 */
public class VideoTransitionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final ArrayList<TransitionItem> items = new ArrayList<>();
    public OnItemClickListener itemClickListener;
    /**
     * -1 means no row is selected; any value outside 0..items.size()-1 matches no row, so no frame
     * is drawn.
     */
    public int selectedPosition = -1;

    public interface OnItemClickListener {
        void onItemClick(TransitionItem item, int position);
    }

    public VideoTransitionAdapter(Context context) {
        this.context = context;
    }

    public static final class TransitionItem {
        public final String id;
        public final String name;
        public final String coverUrl;
        /**
         * The state value 1 turns on the progress overlay in onBindViewHolder; every other value
         * shows the plain cover.
         */
        public int state;
        public float progress;

        public TransitionItem(String id, String name, String coverUrl, int state) {
            this.id = id;
            this.name = name;
            this.coverUrl = coverUrl;
            this.state = state;
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The shared theme item layout is reused, so the code below resizes it for transition
        // covers.
        View view = LayoutInflater.from(context).inflate(R.layout.preview_item_theme, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // dpToPx turns the fixed dp sizes into pixels for this screen; the cover is a square,
        // 63.6dp wide and high, with an 8.48dp inset on each side.
        int size = DensityUtils.dpToPx(context, 63.6f);
        int padding = DensityUtils.dpToPx(context, 8.48f);

        ViewGroup.LayoutParams layoutParams = viewHolder.themeImage.getLayoutParams();
        layoutParams.width = size;
        layoutParams.height = size;
        viewHolder.themeImage.setLayoutParams(layoutParams);
        viewHolder.themeImage.setPadding(padding, padding, padding, padding);
        // The same layoutParams object was already applied above, so this margin change lands on
        // the view's own params.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = 0;
        }

        // The 8dp gap is set on the parent of nameLayout rather than on nameLayout itself, which
        // spaces the whole name block below the cover.
        View layoutName = (View) viewHolder.nameLayout.getParent();
        if (layoutName.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutName.getLayoutParams()).topMargin = DensityUtils.dpToPx(context, 8f);
        }
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        TransitionItem item = items.get(position);
        // Holders are recycled, so every optional decoration is reset here and turned back on only
        // by the branches below; 0x80FFFFFF is white at about half opacity.
        holder.nameText.setSelected(false);
        holder.nameLayout.setBackground(null);
        holder.nameText.setTextColor(0x80FFFFFF);
        holder.bgView.setVisibility(View.GONE);
        holder.redDot.setVisibility(View.GONE);
        holder.vipIcon.setVisibility(View.GONE);
        holder.tagLabel.setVisibility(View.GONE);

        // While state is 1, the cover is dimmed to alpha 0x4C, 76 of 255 or about 30%, so the
        // progress ring stands out.
        if (item.state == 1) {
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.progressView.setProgress(item.progress);
            holder.themeImage.setImageAlpha(0x4C);
        } else {
            holder.progressLayout.setVisibility(View.GONE);
            holder.themeImage.setImageAlpha(0xFF);
        }
        // The frame is picked by comparing with selectedPosition on every bind, so a rebind after
        // setSelectedPosition is all it takes to move it.
        if (position == selectedPosition) {
            holder.themeImage.setBackgroundResource(R.drawable.preview_bg_filter_selected);
        } else {
            holder.themeImage.setBackgroundResource(R.drawable.preview_bg_filter_unselected);
        }
        holder.nameText.setText(item.name);
        // A null or empty coverUrl skips the load and clears the image view, so a recycled
        // holder does not keep the last item's cover.
        if (item.coverUrl != null && !item.coverUrl.isEmpty()) {
            Glide.with(context).load(item.coverUrl)
                    .placeholder(R.drawable.preview_ic_placeholder_square).into(holder.themeImage);
        } else {
            Glide.with(context).clear(holder.themeImage);
        }
        // The position is read when the tap happens, not when the row was bound, so a row moved
        // since binding still reports its current index.
        holder.itemView.setOnClickListener(v -> {
            int clicked = holder.getBindingAdapterPosition();
            // getBindingAdapterPosition returns a negative value for a holder that is no longer
            // bound; such taps, and any index past the list's end, are dropped.
            if (clicked < 0 || clicked >= items.size()) {
                return;
            }
            setSelectedPosition(clicked);
            if (itemClickListener != null) {
                itemClickListener.onItemClick(items.get(clicked), clicked);
            }
        });
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView themeImage;
        public final TextView nameText;
        public final View nameLayout;
        public final View bgView;
        public final View progressLayout;
        public final CircleProgressView progressView;
        public final ImageView redDot;
        public final ImageView vipIcon;
        public final ImageView tagLabel;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            themeImage = itemView.findViewById(R.id.preview_item_iv_theme);
            nameText = itemView.findViewById(R.id.preview_item_theme_name);
            nameLayout = itemView.findViewById(R.id.layoutName);
            bgView = itemView.findViewById(R.id.view4bg);
            progressLayout = itemView.findViewById(R.id.preview_item_layout_progress);
            progressView = itemView.findViewById(R.id.theme_progress_view);
            redDot = itemView.findViewById(R.id.ivRedDot);
            vipIcon = itemView.findViewById(R.id.ivVip);
            tagLabel = itemView.findViewById(R.id.ivTagLabel);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The new value is stored even when it is out of range. Only in-range rows are rebound. For
     * example, moving from 2 to 5 rebinds rows 2 and 5, and moving from -1 to 0 rebinds only row
     * 0.
     */
    public final void setSelectedPosition(int newPosition) {
        int oldPosition = selectedPosition;
        selectedPosition = newPosition;
        if (oldPosition >= 0 && oldPosition < items.size()) {
            notifyItemChanged(oldPosition);
        }
        if (newPosition >= 0 && newPosition < items.size()) {
            notifyItemChanged(newPosition);
        }
    }

    /**
     * Returns null for any index outside the list, with no exception.
     */
    public final TransitionItem getItem(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    /**
     * The first item whose id equals the given id is updated, and the scan stops there. A null id,
     * or an id that matches nothing, changes nothing and sends no notification.
     */
    public final void updateProgress(int state, String id, float progress) {
        for (int i = 0; i < items.size(); i++) {
            TransitionItem item = items.get(i);
            if (item.id != null && item.id.equals(id)) {
                item.state = state;
                item.progress = progress;
                notifyItemChanged(i);
                return;
            }
        }
    }
}
