/*
 * Lists albums as tab rows, each showing its theme entity's name and icon and the number of
 * entries in the album, with the row at selectedPosition drawn in the theme colour. Taps go to a
 * TabItemClickListener built with this adapter and the holder. Any change it makes to
 * selectedPosition must be followed by a notify call before the colours update.
 */
package com.renvizo.preview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvizo.preview.R;
import com.renvizo.preview.bean.AlbumBean;
import com.renvizo.preview.db.entity.BaseResEntity;

import java.util.ArrayList;
import java.util.List;

public class TabMenuAdapter extends RecyclerView.Adapter {

    /**
     * Not initialised, so it starts at 0 and the first row is coloured until another value is set.
     */
    public int                      selectedPosition;
    public final Context            context;
    public final LayoutInflater     inflater;
    public final List<AlbumBean>    albums;
    public v4.OnItemClickListener itemClickListener;

    public void setOnItemClickListener(v4.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public TabMenuAdapter(Context context,ArrayList albums) {
        // Keeps the caller's list itself rather than a copy, so later changes to that list show up
        // after a notify call. Because the parameter is a raw type, the list must hold only
        // AlbumBean objects.
        this.albums = albums;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.preview_item_tab_menu, parent, false);
        TabViewHolder holder = new TabViewHolder(view);
        // One click listener is attached per holder when its view is created, not on every bind.
        view.setOnClickListener(new TabItemClickListener(this, holder));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TabViewHolder tabViewHolder = (TabViewHolder) holder;
        AlbumBean albumBean = albums.get(position);
        BaseResEntity resEntity = albumBean.mThemeEntity;

        // Rows whose album has no theme entity show no name and no icon, so a recycled view keeps
        // nothing from the row it showed last.
        if (resEntity != null) {
            tabViewHolder.nameView.setText(resEntity.getName());

            if (TextUtils.isEmpty(resEntity.getIconUrl())) {
                tabViewHolder.iconView.setVisibility(View.GONE);
            } else {
                tabViewHolder.iconView.setVisibility(View.VISIBLE);
                Glide.with(context).load(resEntity.getIconUrl()).into(tabViewHolder.iconView);
            }
        } else {
            tabViewHolder.nameView.setText("");
            tabViewHolder.iconView.setVisibility(View.GONE);
        }

        // Only the row equal to selectedPosition gets the theme colour; every other row gets
        // white. Changing selectedPosition needs a notify before rows are redrawn.
        if (position == selectedPosition) {
            tabViewHolder.nameView.setTextColor(context.getResources().getColor(R.color.common_theme_color));
        } else {
            tabViewHolder.nameView.setTextColor(Color.WHITE);
        }
        // A null data list counts as 0 entries rather than failing, so such an album shows 0.
        String countStr = String.valueOf(albumBean.mDataList != null ? albumBean.mDataList.size() : 0);
        tabViewHolder.countView.setText(countStr);
    }

    @Override
    public int getItemCount() {
        // A null albums list gives no rows, so onBindViewHolder is never reached with it.
        return albums == null ? 0 : albums.size();
    }

    // 内部 ViewHolder
    public static final class TabViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final TextView  nameView;
        public final TextView  countView;
        public final View      itemLayout;

        public TabViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView   = itemView.findViewById(R.id.ivIcon);
            nameView   = itemView.findViewById(R.id.tvName);
            countView  = itemView.findViewById(R.id.tvNum);
            itemLayout = itemView.findViewById(R.id.itemView);
        }
    }
}
