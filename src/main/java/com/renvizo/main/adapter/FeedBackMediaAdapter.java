/*
 * Feeds the picked photos plus a trailing add tile into a RecyclerView. The photos list reference
 * is kept from the caller: positions 0 to size-1 are photo tiles (view type 0) and position size
 * is the add tile (view type 1). Tapping the add tile runs addAction. Tapping a photo's delete
 * area passes its position to deleteListener and then rebinds the add tile, whose visibility
 * depends on the photo count. The add tile is hidden while exactly nine photos are held.
 */
package com.renvizo.main.adapter;

import AppLogger.Logger2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.main.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import v4.OnItemClickListener;

public class FeedBackMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    public final List<Photo> photos;
    public final Context context;
    public final LayoutInflater inflater;
    public Runnable addAction;
    /**
     * Receives the adapter position of the photo whose delete area was tapped; it is set through
     * setOnItemDeleteClickListener.
     */
    public OnItemClickListener deleteListener;

    public FeedBackMediaAdapter(@NonNull Context context, ArrayList<Photo> photos) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.photos = photos;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any non-zero type builds the add tile, but getItemViewType only yields 0 or 1.
        if (viewType != 0) {
            View v = inflater.inflate(R.layout.main_item_feedback_add, parent, false);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (addAction != null) {
                        addAction.run();
                    }
                    // Analytics tracking runs on every click, including when no addAction is set.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return new AddMediaViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.main_item_feedback_media, parent, false);
            // Passes 12dp, rounded to whole pixels, together with the tile view to
            // Logger2.setRoundCorner before the holder is built.
            Logger2.setRoundCorner(DensityUtils.dpToPxRounded(context, 12F), v);
            MediaViewHolder holder = new MediaViewHolder(v);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time, so it
                    // stays correct after items move. It is negative while the holder is unbound
                    // or being removed, and in that case the click is only tracked.
                    int pos = holder.getBindingAdapterPosition();
                    if(pos < 0){
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (deleteListener != null) {
                        deleteListener.onItemClick(pos, v);
                    }
                    // photos.size() is the add tile's index once the listener returns. For
                    // example, if the listener removed one of nine photos, size is 8, so the tile
                    // at 8 is rebound and becomes visible again.
                    notifyItemChanged(photos.size());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            };
            holder.deleteView.setOnClickListener(clickListener);
            return holder;
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            // Nine photos is the cap: at exactly 9 the add tile is GONE, and at any other count it
            // is shown.
            holder.itemView.setVisibility(photos.size() == 9 ? View.GONE : View.VISIBLE);
        } else {
            String path = photos.get(position).path;
            MediaViewHolder viewHolder = (MediaViewHolder) holder;
            // Clearing the drawable keeps a recycled holder from showing an earlier photo when the
            // path is empty or null.
            if (TextUtils.isEmpty(path)) {
                viewHolder.imageView.setImageDrawable(null);
            } else {
                Glide.with(context).load(path).centerCrop().into(viewHolder.imageView);
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Only the position one past the last photo is the add tile. For example, with 3 photos,
        // positions 0 to 2 give type 0 and position 3 gives type 1.
        if(position == photos.size()){
            return 1;
        }
        return 0;
    }

    @Override
    public final int getItemCount() {
        // extra item for the add button
        return photos.size() + 1;
    }

    public void setOnItemDeleteClickListener(OnItemClickListener listener){
        deleteListener = listener;
    }

    public static final class MediaViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final View deleteView;

        public MediaViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.ivMedia);
            deleteView = itemView.findViewById(R.id.layoutDelete);
        }
    }
}
