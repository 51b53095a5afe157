/*
 * Shows a list of themes split into a FREE group and a PRO group under header rows, and reports
 * taps on theme rows as an index into the original theme list. The constructor flattens the themes
 * into items once. getItemViewType, onCreateViewHolder and onBindViewHolder all read that same
 * list, where a String entry is a header and a ThemeEntity entry is a theme. selectedPosition is
 * an index into items, not into themes. getSelectedThemeIndex converts it by matching keys, and
 * onBindViewHolder uses it to mark the selected row's background.
 */
package com.renvizo.preview.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.renvizo.preview.db.entity.BaseResEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.widget.GradientTextView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashSet;

public class SortOverseasAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String HEADER_FREE = "FREE";
    private static final String HEADER_PRO  = "PRO";

    // 展平后的数据：String 为 Header，ThemeEntity 为 Item
    public final ArrayList<Object>          items      = new ArrayList<>();
    public final ArrayList<BaseResEntity> selectedThemes = new ArrayList<>();
    public final ArrayList<ThemeEntity>     themes;
    public final Context                    context;
    public final LayoutInflater             inflater;
    public v4.OnItemClickListener        itemClickListener;
    /**
     * Starts at NO_POSITION (-1), so no row is marked until the first tap on a theme row.
     */
    public int selectedPosition = RecyclerView.NO_POSITION;

    public void setOnItemClickListener(v4.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public SortOverseasAdapter(Context context, ArrayList<BaseResEntity> list) {
        new HashSet<>();
        this.context = context;
        // The passed list is copied through a raw cast, so every element must be a ThemeEntity;
        // any other BaseResEntity fails with a ClassCastException in the sorting loop below.
        this.themes  = new ArrayList<ThemeEntity>((ArrayList) list);
        TokenRequest.isVip();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 数据分拣
        items.clear();
        ArrayList<ThemeEntity> freeList = new ArrayList<ThemeEntity>();
        ArrayList<ThemeEntity> proList  = new ArrayList<ThemeEntity>();

        // Sorting keeps the input order inside each group: for free A, pro B and free C the
        // flattened items become FREE, A, C, PRO, B. A group with no themes gets no header at all,
        // and an empty input leaves items empty.
        for (ThemeEntity theme : themes) {
            if (!theme.needVip()) {
                freeList.add(theme);
            } else {
                proList.add(theme);
            }
        }


        if (!freeList.isEmpty()) {
            items.add(HEADER_FREE);
            items.addAll(freeList);
        }
        if (!proList.isEmpty()) {
            items.add(HEADER_PRO);
            items.addAll(proList);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a header row and type 1 a theme row; onCreateViewHolder chooses its layout by
        // the same numbers.
        return isHeaderPosition(position) ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {

            View v = inflater.inflate(R.layout.preview_item_sort_header_overseas, parent, false);
            return new SortHeaderViewHolder(v);
        } else {

            View v = inflater.inflate(R.layout.preview_item_theme_overseas_sort, parent, false);
            SortThemeViewHolder vh = new SortThemeViewHolder(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The position is read at click time rather than captured at creation, because
                    // the holder is reused for other rows; -1 means the holder is not bound, and
                    // header positions are ignored.
                    int pos = vh.getBindingAdapterPosition();
                    if (pos >= 0 && !isHeaderPosition(pos)) {
                        // 刷新之前选中的项
                        if (itemClickListener != null) {
                            if (selectedPosition >= 0) {
                                // The old row is redrawn first so its background loses the
                                // selected state, then the new row is redrawn so it gains it.
                                notifyItemChanged(selectedPosition);
                            }
                            // 记录新的选中项
                            selectedPosition = pos;
                            notifyItemChanged(selectedPosition);

                            int actualIdx = getSelectedThemeIndex();
                            itemClickListener.onItemClick(actualIdx, v);
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);

                }
            });
            return vh;
        }
    }

    /**
     * Looks up the selected row's key in themes and returns the first index with an equal non-null
     * key, or -1 when nothing valid is selected or no key matches. For items FREE, A, C, PRO, B
     * with C selected at position 2, this returns 2, which is C's place in themes.
     */
    public int getSelectedThemeIndex() {
        if (selectedPosition < 0 
                || selectedPosition >= items.size() 
                || !(items.get(selectedPosition) instanceof ThemeEntity)) {
            return -1;
        }

        ThemeEntity selectedEntity = (ThemeEntity) items.get(selectedPosition);
        for (int i = 0; i < themes.size(); i++) {
            ThemeEntity themeEntity = themes.get(i);
            if (themeEntity.getKey() != null && themeEntity.getKey().equals(selectedEntity.getKey())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SortHeaderViewHolder) {
            SortHeaderViewHolder shvh = (SortHeaderViewHolder) holder;
            // Header entries are the FREE and PRO strings; any title other than FREE gets the
            // second gradient pair.
            String title = (String) items.get(position);
            shvh.titleView.setText(title);

            if (title.equals(HEADER_FREE)) {
                shvh.titleView.setGradientColors(Color.parseColor("#FFFFFF"), Color.parseColor("#999999"));
            } else {
                shvh.titleView.setGradientColors(Color.parseColor("#FFE3C6"), Color.parseColor("#D8A775"));
            }

        } else if (holder instanceof SortThemeViewHolder) {
            SortThemeViewHolder thvh = (SortThemeViewHolder) holder;
            ThemeEntity theme = (ThemeEntity) items.get(position);

            if (theme.isNewOrigin()) {
                thvh.nameView.setText(context.getString(R.string.preview_origin_camera));
            } else {
                thvh.nameView.setText(theme.name);
            }

            Glide.with(context).load(theme.iconUrl)
                    .placeholder(R.drawable.preview_theme_placeholder)
                    .into(thvh.iconView);


            // Rotation and selection state are reset on every bind, so a recycled view keeps
            // nothing from the row it showed before.
            thvh.iconView.setRotation(0);
            thvh.bgView.setSelected(position == selectedPosition);

        }
    }

    public boolean isHeaderPosition(int position) {
        return position >= 0 && position < items.size() && items.get(position) instanceof String;
    }

    // --- ViewHolders ---

    public static final class SortHeaderViewHolder extends RecyclerView.ViewHolder {
        public final GradientTextView titleView;

        public SortHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
        }
    }

    public static final class SortThemeViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final TextView  nameView;
        public final View      bgView;

        public SortThemeViewHolder(@NonNull View convertView) {
            super(convertView);
            iconView = convertView.findViewById(R.id.preview_item_iv_theme);
            nameView = convertView.findViewById(R.id.preview_item_theme_name);
            bgView   = convertView.findViewById(R.id.view4bg);
            ImageView vipView = convertView.findViewById(R.id.ivVip);
        }
    }
}
