package com.renvizo.preview.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for a row that the adapter shows without binding any data to it.
 */
public class VideoAndPicIsTakedHolder extends RecyclerView.ViewHolder {
    /**
     * Constructor for ViewHolder.
     *
     * @param itemView The view that you inflated in
     *                 {@link RecyclerView.Adapter#onCreateViewHolder(ViewGroup, int)}, or a totally new view instance if you programmatically
     *                 created it. Note that if {@link #itemView} has no parent, holding a
     *                 reference to this ViewHolder should be avoided to prevent LeakedView
     *                 warnings. You can keep a reference for the time you are removing the View
     *                 from RecyclerView but before it is added to RecyclerView again. You
     *                 must ensure that the reference is automatically reset back to `null` if
     *                 the RecyclerView does not add the `itemView` back.
     *                 See {@link #itemView} for more information.
     */
    public VideoAndPicIsTakedHolder(View itemView) {
        // Keeps only the item view; there are no child references to reset on recycle.
        super(itemView);
    }
}
