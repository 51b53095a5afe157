package com.renvizo.preview.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for rows whose content is fixed by the layout, so the adapter binds nothing to it.
 */
public class NoBindViewHolder extends RecyclerView.ViewHolder {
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
    public NoBindViewHolder(View itemView) {
        // The view is kept only as RecyclerView's itemView; no child views are looked up.
        super(itemView);
    }

}
