/*
 * Adds a fixed gap of space pixels to the right of every item in a RecyclerView, the last item
 * included.
 */
package com.renvizo.main.dialog;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class ItemSpaceDecoration extends RecyclerView.ItemDecoration {

    public final int space;

    public ItemSpaceDecoration(int space) {
        this.space = space;
    }

    @Override
    public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The base call clears the rectangle first, so the right edge is the only offset.
        super.getItemOffsets(outRect, view, parent, state);
        outRect.right = space;
    }
}
