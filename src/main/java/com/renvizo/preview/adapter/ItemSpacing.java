/*
 * Item decoration that puts a fixed pixel gap to the left of every item in a list, including the
 * first.
 */
package com.renvizo.preview.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class ItemSpacing extends RecyclerView.ItemDecoration {
    public final int spacing;

    public ItemSpacing(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(@NonNull
    Rect outRect, @NonNull
    View view, @NonNull
    RecyclerView parent, @NonNull
    RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the left edge is set, so in a horizontal list the gap falls before each item and
        // none follows the last.
        outRect.left = this.spacing;
    }
}
