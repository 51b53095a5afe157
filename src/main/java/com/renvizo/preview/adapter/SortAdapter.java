/*
 * Lists themes with an icon, a name, a selection mark and a VIP badge, and reports taps by adapter
 * position. onBindViewHolder reads selectedIndex, isVip and isRotating from public fields. Taps
 * only call itemClickListener, so moving the highlight means setting selectedIndex and notifying
 * the adapter. While isRotating is true, each bound holder is collected in rotatingViews.
 */
package com.renvizo.preview.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvizo.network.TokenRequest;
import com.renvizo.preview.R;
import com.renvizo.preview.db.entity.ThemeEntity;
import v4.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SortAdapter extends RecyclerView.Adapter {


    /**
     * Position whose selectedMark is shown; every other row hides it. It defaults to 0, the first
     * theme.
     */
    public int selectedIndex;

    public final List<ThemeEntity> themes;

    public final Context context;

    public final LayoutInflater inflater;


    public SortAdapter(Context context, ArrayList<ThemeEntity> folderEntities) {
        this.themes = folderEntities;
        this.context = context;
        // VIP status is read once here, so the badge reflects a later change only if isVip is
        // reassigned and the rows are rebound.
        isVip = TokenRequest.isVip();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return themes == null ? 0 : themes.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ThemeViewHolder viewHolder = (ThemeViewHolder) holder;

        ThemeEntity theme = themes.get(position);
        viewHolder.nameView.setText(theme.name);
        // Themes flagged isNewOrigin show the localized origin-camera string instead of their own
        // name.
        if (theme.isNewOrigin()) {
            viewHolder.nameView.setText(context.getString(R.string.preview_origin_camera));
        } else {
            viewHolder.nameView.setText(theme.name);
        }

        // The placeholder shows while iconUrl loads.
        Glide.with(context)
                .load(theme.iconUrl)
                .placeholder(R.drawable.preview_theme_placeholder)
                .into(viewHolder.iconView);
        // A rebound holder rejoins rotatingViews while rotation is active; otherwise its rotation
        // is reset to 0 so a recycled view does not keep an old angle. The HashSet keeps a holder
        // that is bound again from being added twice.
        if (isRotating) {
            rotatingViews.add(viewHolder);// view恢复后重新加入旋转
        } else {
            viewHolder.iconView.setRotation(0f);
        }

        // 设置选中状态
        if (selectedIndex == position) {
            viewHolder.selectedMark.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedMark.setVisibility(View.GONE);
        }
        // The VIP badge shows only for VIP-only themes when the user is not VIP.
        if (theme.needVip() && !isVip) {
            viewHolder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vipIcon.setVisibility(View.GONE);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = inflater.inflate(R.layout.preview_item_theme_sort, parent, false);
        ThemeViewHolder holder = new ThemeViewHolder(itemView);
        itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // NO_POSITION (-1), which occurs during layout changes, is ignored, so the
                // listener never receives a negative index.
                int adapterPosition = holder.getAbsoluteAdapterPosition();
                if (adapterPosition < 0) {
                    return;
                }
                itemClickListener.onItemClick(adapterPosition, v);
            }
        });
        return holder;
    }


    public static final class ThemeViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final TextView nameView;
        public final View selectedMark;
        public final ImageView vipIcon;

        public ThemeViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.preview_item_iv_theme);
            nameView = itemView.findViewById(R.id.preview_item_theme_name);
            selectedMark = itemView.findViewById(R.id.view4bg);
            vipIcon = itemView.findViewById(R.id.ivVip);
        }
    }


    /**
     * Holders whose icons take part in rotation while isRotating is set; onBindViewHolder adds to
     * it.
     */
    public final HashSet<ThemeViewHolder> rotatingViews = new HashSet<>();
    public boolean isRotating = false;


    /**
     * Its false initializer runs before the constructor body, so the value the constructor sets
     * from TokenRequest.isVip() is the one kept.
     */
    public boolean isVip = false;
    public ValueAnimator animator;

}
