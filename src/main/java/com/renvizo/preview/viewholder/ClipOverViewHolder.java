/*
 * Looks up the album cell's views once when the holder is made and wires taps on the content area
 * and the order text to listener fields. Each wrapper reads its field only when the event fires,
 * so the adapter can set or swap listeners at any time, and an unset listener makes the tap do
 * nothing.
 */
package com.renvizo.preview.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.preview.R;

/**
 * One media cell of the in-app album grid: thumbnail, live-photo badge, video duration, the
 * selection mask and order badge. The adapter sets the listeners after creating the holder;
 * the cell's views forward their clicks to them.
 */
public class ClipOverViewHolder extends RecyclerView.ViewHolder {
    public final View contentView;
    public final ImageView thumbnail;
    public final View thumbnailView;
    public final ImageView liveIcon;
    public final TextView durationText;
    public final View selectMask;
    public final View selectIndicator;
    public final TextView selectOrderText;
    public View.OnClickListener selectListener;
    public View.OnClickListener contentListener;
    public View.OnLongClickListener contentLongListener;

    public ClipOverViewHolder(@NonNull View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.layout_clip_content);
        thumbnail = itemView.findViewById(R.id.iv_clip_thumbnail);
        // Both fields hold the same ImageView, the second typed as a plain View, so either name
        // reaches the one thumbnail.
        thumbnailView = thumbnail;
        liveIcon = itemView.findViewById(R.id.iv_clip_live);
        durationText = itemView.findViewById(R.id.tv_clip_duration);
        selectMask = itemView.findViewById(R.id.view_clip_select_mask);
        selectIndicator = itemView.findViewById(R.id.layout_clip_select);
        selectOrderText = itemView.findViewById(R.id.tv_clip_select_order);
        contentView.setOnClickListener(v -> {
            if (contentListener != null) {
                contentListener.onClick(v);
            }
        });
        // Returns false when no long-click listener is set, so the long press is not consumed;
        // otherwise the listener's own result decides.
        contentView.setOnLongClickListener(v -> contentLongListener != null && contentLongListener.onLongClick(v));
        // Only the order text forwards taps to selectListener; the indicator and mask get no click
        // handler here.
        selectOrderText.setOnClickListener(v -> {
            if (selectListener != null) {
                selectListener.onClick(v);
            }
        });
    }
}
