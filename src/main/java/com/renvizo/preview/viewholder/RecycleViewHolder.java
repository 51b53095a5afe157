package com.renvizo.preview.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.preview.R;

/**
 * One item of "recently deleted": thumbnail, days left, video duration or live badge, and the
 * selection badge and mask. The adapter sets the listeners after creating the holder; a tap on
 * the badge toggles the selection, a tap elsewhere opens the item.
 */
public class RecycleViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbnailView;
    public final TextView remainDayView;
    public final TextView durationView;
    public final ImageView liveIconView;
    public final View selectLayout;
    public final ImageView selectIconView;
    public final TextView selectIndexView;
    public final View selectedMaskView;
    public View.OnClickListener onSelectClickListener;
    public View.OnClickListener onItemClickListener;

    public RecycleViewHolder(@NonNull View itemView) {
        super(itemView);
        thumbnailView = itemView.findViewById(R.id.iv_recycle_thumbnail);
        remainDayView = itemView.findViewById(R.id.tv_recycle_remain_day);
        durationView = itemView.findViewById(R.id.tv_recycle_duration);
        liveIconView = itemView.findViewById(R.id.iv_recycle_live);
        selectLayout = itemView.findViewById(R.id.layout_recycle_select);
        selectIconView = itemView.findViewById(R.id.iv_recycle_select);
        selectIndexView = itemView.findViewById(R.id.tv_recycle_select_index);
        selectedMaskView = itemView.findViewById(R.id.view_recycle_mask);
        selectLayout.setOnClickListener(v -> {
            if (onSelectClickListener != null) {
                onSelectClickListener.onClick(v);
            }
        });
        itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onClick(v);
            }
        });
    }
}
