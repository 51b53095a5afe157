/*
 * Drives a media picker grid of Photo items with numbered multi-selection. Selections live in
 * selectedMap (path to SelectedItem with a running order), selectedPhotos and selectedCount;
 * toggleSelect rebuilds orderMap ranks, then notifies every item with payload 1 so the partial
 * bind only refreshes badges and masks. Clicks arrive through a ToggleClickListener and a
 * PreviewClickListener made per holder: the first calls toggleSelect, the second forwards to
 * OnSelectListener.onItemClick. A selection holds one media type at a time and is capped by
 * maxSelect less reservedCount.
 */
package com.renvizo.preview.adapter;

import android.content.Context;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.preview.R;
import com.renvizo.preview.viewholder.MaterialPickViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import a4.AppLogger;

public class MaterialPickAdapter extends RecyclerView.Adapter {
    public final LayoutInflater inflater;
    /**
     * Read by ToggleClickListener to refuse files of 20 MiB or more before selecting.
     */
    public final boolean checkFileSize;
    public final Fragment fragment;
    /**
     * Positions in this list are the adapter positions used by both click listeners and
     * bindSelectState.
     */
    public List<Photo> photos = new ArrayList();
    /**
     * When true, setPhotos drops videos and bindSelectState hides all selection UI; it must be set
     * before setPhotos for the filter to apply.
     */
    public boolean hideVideos = false;
    /**
     * Formatted durations keyed by path, so each string is built once and reused across rebinds.
     */
    public final ArrayMap<String, String> durationCache = new ArrayMap<>();
    /**
     * Path to SelectedItem for every current selection; a missing key is what marks a photo as
     * unselected.
     */
    public final HashMap selectedMap = new HashMap();
    public final ArrayList<Photo> selectedPhotos = new ArrayList<>();
    /**
     * Path to 0-based rank among the current selections, rebuilt after every accepted toggle.
     */
    public final HashMap orderMap = new HashMap();
    public int selectedCount;
    /**
     * Only grows, so removals leave gaps in order values that the rank rebuild closes.
     */
    public int selectionOrder;
    /**
     * -1 when no type is locked, 0 for images, 1 for videos.
     */
    public int selectedMediaType = -1;
    public int maxSelect = Integer.MAX_VALUE;
    /**
     * Slots counted against maxSelect besides current selections; with maxSelect 9 and
     * reservedCount 2, at most 7 items can be selected here.
     */
    public int reservedCount;
    public OnSelectListener listener;
    /**
     * When true, paths in selectedSet are shown masked and refused by both click listeners.
     */
    public boolean useSelectedSet;
    public HashSet selectedSet;

    public final void setPhotos(ArrayList photos) {
        // With hideVideos set, a new filtered list is stored; otherwise the caller's list itself
        // is kept, so later edits to it change what the grid shows.
        if (hideVideos && photos != null) {
            ArrayList result = new ArrayList();
            Iterator it = ((Iterable)photos).iterator();
            while (it.hasNext()) {
                Photo photo = (Photo)it.next();
                if (!photo.isVideoType()) {
                    result.add(photo);
                }
            }
            this.photos = result;
        } else {
            this.photos = photos;
        }
    }

    public final void toggleSelect(Photo photo, boolean autoShowPreview) {
        ArrayList<Photo> selectedPhotos = this.selectedPhotos;
        // Runs for removals as well as additions, and the toast follows the first selected photo's
        // type; with images locked (0), tapping a video shows preview_tips_select1 and changes
        // nothing.
        if (!selectedPhotos.isEmpty()) {
            Photo firstPhoto = selectedPhotos.get(0);
            if ((photo.isVideoType() ? 1 : 0) != this.selectedMediaType) {
                if (!firstPhoto.isVideoType()) {
                    ToastUtils.show(AppUtils.getApp().getString(R.string.preview_tips_select1), Toast.LENGTH_SHORT);
                    return;
                } else {
                    ToastUtils.show(AppUtils.getApp().getString(R.string.preview_tips_select2), Toast.LENGTH_SHORT);
                    return;
                }
            }
        }

        if (selectedMap.get(photo.path) == null) {
            // Checked only when adding, so removals always go through; any selectedMediaType other
            // than 0, including -1, picks the video message.
            if (selectedCount + reservedCount >= maxSelect) {
                int resId;
                if (selectedMediaType == 0) {
                    resId = R.string.preview_tips_max_select_pic;
                } else {
                    resId = R.string.preview_tips_max_select_video;
                }
                String message = String.format(AppUtils.getApp().getString(resId), maxSelect);
                ToastUtils.show(message, Toast.LENGTH_SHORT);
                return;
            }
            SelectedItem item = new SelectedItem();
            item.order = selectionOrder;
            // The media type is locked when autoShowPreview is true or when no type is locked
            // yet.
            if (autoShowPreview || selectedMediaType == -1) {
                selectedMediaType = photo.isVideoType() ? 1 : 0;
            }
            item.path = photo.path;
            selectedPhotos.add(photo);
            selectedMap.put(photo.path, item);
            selectedCount++;
            selectionOrder++;
        } else {
            selectedMap.remove(photo.path);
            selectedPhotos.remove(photo);
            selectedCount--;
            // Emptying the selection unlocks the media type, so the next pick may be of either
            // kind.
            if (selectedCount == 0) {
                selectedMediaType = -1;
            }
        }

        // Ranks are rebuilt from scratch by sorting on order: picks A, B, C get orders 0, 1, 2;
        // removing B leaves A and C at ranks 0 and 1, and a new pick D gets order 3 and rank 2.
        List sortedItems = new ArrayList();
        for (Object key : selectedMap.keySet()) {
            SelectedItem item = (SelectedItem) selectedMap.get(key);
            sortedItems.add(item);
        }
        Collections.sort(sortedItems, new SelectionOrderComparator());

        orderMap.clear();
        for (int i = 0; i < sortedItems.size(); i++) {
            SelectedItem item = (SelectedItem) sortedItems.get(i);
            orderMap.put(item.path, i);
        }
        sortedItems.clear();

        if (listener != null) {
            listener.onCountChanged(selectedCount);
        }
        // Every item is refreshed because one toggle can change other items' ranks and masks;
        // payload 1 keeps image loads from rerunning.
        notifyItemRangeChanged(0, photos.size(), 1);
    }

    public final void bindSelectState(int position, MaterialPickViewHolder holder) {
        Photo photo = photos.get(position);
        SelectedItem item = (SelectedItem) selectedMap.get(photo.path);
        // The early return also skips the selectedSet handling below in this mode.
        if (hideVideos) {
            holder.selectIndicator.setVisibility(View.GONE);
            holder.checkView.setVisibility(View.GONE);
            holder.selectedMask.setVisibility(View.GONE);
            return;
        } else {
            if (item != null) {
                holder.selectIndicator.setBackgroundResource(R.drawable.preview_bg_circle_select);
                holder.selectedMask.setVisibility(View.GONE);
                Integer orderNum = (Integer) orderMap.get(item.path);
                if (orderNum != null) {
                    // orderMap holds 0-based ranks, so the badge shows rank plus one.
                    String orderText = String.valueOf(orderNum.intValue() + 1);
                    holder.selectIndicator.setText(orderText);
                }
            } else {
                holder.selectIndicator.setBackgroundResource(R.drawable.preview_ic_not_picker2);
                holder.selectIndicator.setText("");
                int mediaType = photo.isVideoType() ? 1 : 0;
                // An unselected item is masked when the cap is reached or when its type differs
                // from the locked type.
                if (selectedCount + reservedCount < maxSelect) {
                    if (selectedMediaType == -1 || mediaType == selectedMediaType) {
                        holder.selectedMask.setVisibility(View.GONE);
                    } else {
                        holder.selectedMask.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.selectedMask.setVisibility(View.VISIBLE);
                }
            }
        }

        // Runs last so it overrides the mask chosen above; selectedSet is read without a null
        // check, so it must be set whenever useSelectedSet is true.
        if (useSelectedSet) {
            if (selectedSet.contains(photo.path)) {
                holder.selectedMask.setVisibility(View.VISIBLE);
                holder.selectIndicator.setVisibility(View.GONE);
            } else {
                holder.selectedMask.setVisibility(View.GONE);
                holder.selectIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final int getItemCount() {
        return photos.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MaterialPickViewHolder vh = (MaterialPickViewHolder) holder;
        Photo photo = photos.get(position);
        Glide.with(fragment).load(photo.path).into(vh.image);
        if (photo.isVideoType()) {
            String durationStr = durationCache.get(photo.path);
            if (durationStr == null) {
                durationStr = AppLogger.formatDuration(photo.duration);
                durationCache.put(photo.path, durationStr);
            }
            vh.durationText.setVisibility(View.VISIBLE);
            vh.durationText.setText(durationStr);
        } else {
            vh.durationText.setVisibility(View.GONE);
            vh.durationText.setText("");
        }
        bindSelectState(position, vh);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.preview_item_pick, parent, false);
        MaterialPickViewHolder vh = new MaterialPickViewHolder(itemView);
        // Both listeners keep the holder and read its current position on click, so one pair
        // serves every position the holder is bound to.
        vh.toggleListener = new ToggleClickListener(this, vh);
        vh.previewListener = new PreviewClickListener(this, vh);
        return vh;
    }


    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is examined; a non-Integer payload, or an Integer other than
            // 1, leaves the holder as it is.
            Object payload = payloads.get(0);
            if (!(payload instanceof Integer)) {
                return;
            }

            if (holder instanceof MaterialPickViewHolder) {
                int payloadType = (Integer) payload;
                MaterialPickViewHolder vh = (MaterialPickViewHolder) holder;
                if (payloadType == 1) {
                    bindSelectState(position, vh);
                }
            }
        }
    }

    /**
     * onCountChanged follows every accepted toggle with the new count; onItemClick comes from
     * PreviewClickListener with the adapter position.
     */
    public interface OnSelectListener {
        void onCountChanged(int selectedCount);

        void onItemClick(int position);
    }

    /**
     * order is the selectionOrder value when the item was picked and serves only as the sort key
     * for ranks.
     */
    public static final class SelectedItem {
        public String path;
        public int order;
    }

    public MaterialPickAdapter(Context context, Fragment fragment, boolean checkFileSize) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fragment = fragment;
        this.checkFileSize = checkFileSize;
    }
}
