/*
 * Shows exactly three rows, each holding a horizontal strip of fitting entries drawn by a nested
 * FittingTypeListItemAdapter, or an empty layout when there are no items. On a full bind, each row
 * copies the outer items into its own list and shares the outer selected-id set with its inner
 * adapter, so inner positions match outer ones. A tap in a strip is mapped back through the outer
 * items, handed to clickDataListener, and followed by a CHANGE_PAYLOAD notification on row 1. Taps
 * on the switch layout reach resetClickListener after a fast-click filter.
 */
package com.renvizo.preview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.SkinUtils;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.R;
import com.renvizo.preview.db.entity.FitTypeEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import v4.ItemClickCallback;

public class FitTypeListAdapter extends RecyclerView.Adapter {
    /**
     * Marker payload sent for row 1 after an item click, so the row is notified without going
     * through a full rebind.
     */
    public static final Integer CHANGE_PAYLOAD = 12;
    /**
     * Shared source list for all three rows; each full bind copies it into the row's own list, and
     * inner clicks index back into it by position.
     */
    public List<FitTypeEntity> items;
    public final LayoutInflater inflater;
    public ThemeEntity theme;
    public View.OnClickListener resetClickListener;
    public ItemClickCallback<FitTypeEntity> clickDataListener;
    public int selectedPos = -1;
    /**
     * Pending-update marker: at -1 a bind redraws the inner strip with notifyDataSetChanged; any
     * other value is reset to -1 by the next bind, which posts a ResultConsumer instead.
     */
    public int updatingPos = -1;
    /**
     * Ids the inner adapters render as selected; the same set object is handed to each inner
     * adapter, so changes to it show on their next rebind.
     */
    public Set<String> selectedIds = new HashSet<>();
    /**
     * Index passed to ThemeEntity.isSelectDefault; copied from PreviewActivity at construction and
     * left at -1 for any other context.
     */
    public int selectDefaultIndex = -1;
    public final HashMap positionMap = new HashMap();


    public void setOnResetClickListener(View.OnClickListener resetClickListener) {
        this.resetClickListener = resetClickListener;
    }

    public FitTypeListAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read once here as an int copy, so later changes to the activity's value are not seen by
        // this adapter.
        if (context instanceof PreviewActivity) {
            selectDefaultIndex = ((PreviewActivity) context).selectDefaultIndex;
        }
    }

    public final void setSelectedIds(Set<String> selectedIds) {
        // Null empties the current set in place rather than replacing it; a non-null set is stored
        // by reference, not copied, so the caller and every row share it.
        if (selectedIds == null) {
            this.selectedIds.clear();
        } else {
            this.selectedIds = selectedIds;
        }
    }

    /**
     * One row; its adapterItems list stays the inner adapter's item list for the holder's
     * lifetime, so binds refill it instead of replacing it.
     */
    public class FitTypeViewHolder extends RecyclerView.ViewHolder {
        public final ArrayList adapterItems = new ArrayList();
        public final FittingTypeListItemAdapter borderAdapter;
        public final View contentView;
        public final View emptyView;
        public final View switchLayout;
        public final ImageView resetView;
        public final TextView saveView;

        public FitTypeViewHolder(@NonNull View itemView) {
            super(itemView);
            RecyclerView rvBorder = itemView.findViewById(R.id.rvBorder);
            switchLayout = itemView.findViewById(R.id.layout_sw);
            resetView = itemView.findViewById(R.id.preview_reset_fitting);
            saveView = itemView.findViewById(R.id.preview_save_border);
            emptyView = itemView.findViewById(R.id.layoutEmpty);
            contentView = itemView.findViewById(R.id.layoutContent);
            rvBorder.setLayoutManager(new LinearLayoutManager(rvBorder.getContext(), LinearLayoutManager.HORIZONTAL,
                    false));
            borderAdapter = new FittingTypeListItemAdapter(rvBorder.getContext());
            borderAdapter.items = adapterItems;
            // 12.6 dp converted to pixels for the screen density, applied by ItemSpacing as the
            // left gap before every strip item.
            int rightSpace = DensityUtils.dp2px(itemView.getContext(), 12.6f);
            rvBorder.addItemDecoration(new ItemSpacing(rightSpace));
            borderAdapter.setClickDataListener(new ItemClickCallback<FitTypeEntity>() {
                @Override
                public void onItemClick(int position, FitTypeEntity fitTypeEntity) {
                    // The entity from the inner adapter is ignored and re-read from the outer list
                    // by position, which matches because each bind copies the outer list in order;
                    // the bounds check drops taps when the list is null or has shrunk since the
                    // last bind.
                    List<FitTypeEntity> items = getAdapter().items;
                    if (items == null || position >= items.size()) return;
                    getAdapter().onItemClick(position, items.get(position));
                }
            });
            switchLayout.setOnClickListener(v -> {
                // Rapid repeat taps are dropped but still reported, since every path here calls
                // trackViewOnClick exactly once.
                if (ClickUtils.isFastClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (resetClickListener != null) {
                    resetClickListener.onClick(v);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            rvBorder.setAdapter(borderAdapter);
            // Change animations are turned off so notifyItemChanged on strip items redraws them in
            // place instead of cross-fading.
            RecyclerView.ItemAnimator itemAnimator = rvBorder.getItemAnimator();
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator)itemAnimator).setSupportsChangeAnimations(false);
            }
        }

        final FitTypeListAdapter getAdapter() {
            return FitTypeListAdapter.this;
        }
    }

    private void onItemClick(int position, FitTypeEntity entity) {
        // With no listener set, nothing happens, not even the row notification; otherwise the
        // listener runs first and row 1 is notified afterwards.
        if (clickDataListener != null) {
            clickDataListener.onItemClick(position, entity);
            notifyItemChanged(1, CHANGE_PAYLOAD);
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull
    List payloads) {
        FitTypeViewHolder vh = (FitTypeViewHolder) holder;
        // A non-empty payload, such as CHANGE_PAYLOAD, leaves the row as it is; an empty list
        // falls back to the base class, which calls the two-argument bind below.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(vh, position, payloads);
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FitTypeViewHolder vh = (FitTypeViewHolder) holder;
        // Null or empty items show the empty layout; INVISIBLE keeps the content's space in the
        // layout, so the row keeps its height.
        if (AppUtils.isEmpty(items)) {
            vh.contentView.setVisibility(View.INVISIBLE);
            vh.emptyView.setVisibility(View.VISIBLE);
        } else {
            //默认选中时降低重置和保存按钮的透明度
            if (theme != null && theme.isSelectDefault(selectDefaultIndex)) {
                // 127 of 255 is about half opacity, matching the 0.5 alpha given to the save view.
                vh.resetView.setImageAlpha(127);
                vh.saveView.setAlpha(0.5F);
            } else {
                vh.resetView.setImageAlpha(255);
                vh.saveView.setAlpha(1.0F);
            }
            vh.contentView.setVisibility(View.VISIBLE);
            vh.emptyView.setVisibility(View.GONE);
            // Refilled on every full bind because the inner adapter reads this very list.
            vh.adapterItems.clear();
            if (!AppUtils.isEmpty(items)) vh.adapterItems.addAll(items);
            Set<String> selectedIds = this.selectedIds;
            // A null set clears the inner adapter's own set rather than handing it null.
            if (selectedIds == null) {
                vh.borderAdapter.selectedIds.clear();
            } else {
                vh.borderAdapter.selectedIds = selectedIds;
            }
            // The marker is cleared before posting so only this bind takes the posted path;
            // ResultConsumer then runs later on the UI thread through the item view's queue.
            if (updatingPos == -1) {
                vh.borderAdapter.notifyDataSetChanged();
            } else {
                updatingPos = -1;
                vh.itemView.post(new ResultConsumer(vh, this));
            }
            cn.fly.commons.LogHelpers.appendAndLogDebug(new StringBuilder("onBindViewHolder mUpdatingPos = "), this.updatingPos,
                    "FitTypeListAdapter", null);
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout is picked when a holder is created, so holders made before the skin setting
        // changes keep the layout they were inflated with.
        int layoutId = SkinUtils.isFilmSkinEnabled() ? R.layout.preview_fit_type_layout_item_film :
                R.layout.preview_fit_type_layout_item;
        View itemView = inflater.inflate(layoutId, parent, false);
        return new FitTypeViewHolder(itemView);
    }

    @Override
    public final int getItemCount() {
        // Fixed at three rows whatever the size of items; every row shows the same item list.
        return 3;
    }

    public void setClickDataListener(ItemClickCallback<FitTypeEntity> clickDataListener) {
        this.clickDataListener = clickDataListener;
    }
}
