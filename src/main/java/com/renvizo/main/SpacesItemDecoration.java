/*
 * Adds a fixed gap to the right of and below every item of the grid.
 */
package com.renvizo.main;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of the feedback photo grid: HORIZONTAL px between columns, VERTICAL px between rows.
 */
public final class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    public final float horizontal;
    public final int vertical;

    public SpacesItemDecoration(float horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // The float is truncated, e.g. 12.7 gives 12 px; left and top stay 0, so items in the last
        // column and row also get the gap at their right and bottom edges.
        outRect.right = (int) horizontal;
        outRect.bottom = vertical;
    }
}
