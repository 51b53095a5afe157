package com.renvizo.preview.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.preview.R;

/**
 * One cell of the media picker: the picture, the video duration, the order badge (a tap on it
 * toggles the selection), the tick and the mask of a chosen or unavailable item. A tap on the
 * picture opens the preview. The adapter sets both listeners after creating the holder.
 */
public class MaterialPickViewHolder extends RecyclerView.ViewHolder {
    public final ImageView image;
    public final TextView durationText;
    public final TextView selectIndicator;
    public final View checkView;
    public final View selectedMask;
    public View.OnClickListener toggleListener;
    public View.OnClickListener previewListener;

    public MaterialPickViewHolder(@NonNull View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.iv_pick_image);
        durationText = itemView.findViewById(R.id.tv_pick_duration);
        selectIndicator = itemView.findViewById(R.id.tv_pick_select);
        checkView = itemView.findViewById(R.id.iv_pick_check);
        selectedMask = itemView.findViewById(R.id.view_pick_mask);
        selectIndicator.setOnClickListener(v -> {
            if (toggleListener != null) {
                toggleListener.onClick(v);
            }
        });
        image.setOnClickListener(v -> {
            if (previewListener != null) {
                previewListener.onClick(v);
            }
        });
    }
}
