/*
 * Lists subscription plans, with the current price, the old price struck through, a name and two
 * description lines. selectedPosition decides which row gets the highlight background and colors;
 * since the field starts at 0, the first row is highlighted until a caller changes it. Each row's
 * click listener is a VipItemClickListener built with the adapter and the holder. The inflater
 * must be set before the first row is created.
 */
package com.renvizo.preview.adapter;

import android.content.res.Resources;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.common.bean.SubscribeBean;
import com.renvizo.preview.R;

import java.util.List;

import v4.OnItemClickListener;

public class VipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    public List<SubscribeBean> items;
    public LayoutInflater inflater;
    public int selectedPosition;
    /**
     * A packed ARGB color, applied as is to the bottom text and old price of rows that are not
     * selected.
     */
    public int unselectedColor;
    public OnItemClickListener itemClickListener;

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VipViewHolder viewHolder = (VipViewHolder) holder;
        Resources resources = viewHolder.topDescText.getResources();
        // Both branches set every color and background, so a recycled holder never keeps the look
        // of its last row.
        if (position == selectedPosition) {
            viewHolder.bgView.setVisibility(View.VISIBLE);
            viewHolder.topDescText.setTextColor(resources.getColor(R.color.common_black));
            viewHolder.topDescText.setBackgroundResource(R.drawable.common_bg_vip_top);
            viewHolder.bottomDescText.setTextColor(resources.getColor(R.color.common_theme_color));
            viewHolder.originPriceText.setTextColor(resources.getColor(R.color.common_theme_color));
        } else {
            viewHolder.bgView.setVisibility(View.GONE);
            viewHolder.topDescText.setTextColor(resources.getColor(R.color.common_white_50));
            viewHolder.topDescText.setBackgroundResource(R.drawable.common_bg_vip_un_selected);
            viewHolder.bottomDescText.setTextColor(unselectedColor);
            viewHolder.originPriceText.setTextColor(unselectedColor);
        }
        SubscribeBean item = items.get(position);
        viewHolder.currentPriceText.setText(item.mCurrentPrice);
        // The old price gets a ¥ prefix, while the current price is shown exactly as stored.
        viewHolder.originPriceText.setText("¥" + item.mOriginPrice);
        viewHolder.nameText.setText(item.mName);
        viewHolder.bottomDescText.setText(item.mBottomDesc);
        viewHolder.topDescText.setText(item.mTopDesc);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.preview_layout_item_vip, parent, false);
        VipViewHolder viewHolder = new VipViewHolder(itemView);
        // This listener replaces the one set in the VipViewHolder constructor, because a view
        // holds only one click listener.
        itemView.setOnClickListener(new VipItemClickListener(this, viewHolder));
        return viewHolder;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public static final class VipViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView originPriceText;
        public final TextView currentPriceText;
        public final View bgView;
        public final TextView topDescText;
        public final TextView bottomDescText;

        public VipViewHolder(@NonNull View itemView) {
            super(itemView);
            // The listener set here stays only on holders built outside onCreateViewHolder;
            // onCreateViewHolder replaces it.
            itemView.setOnClickListener(new VipViewHolderClickListener());
            nameText = itemView.findViewById(R.id.tvName);
            originPriceText = itemView.findViewById(R.id.tvOriginPrice);
            currentPriceText = itemView.findViewById(R.id.tvCurr);
            bgView = itemView.findViewById(R.id.view4bg);
            topDescText = itemView.findViewById(R.id.tvTopDesc);
            bottomDescText = itemView.findViewById(R.id.tvBottomDesc);
            // Strike-through is added to the existing paint flags, so flags such as
            // anti-aliasing are kept.
            originPriceText.setPaintFlags(originPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
