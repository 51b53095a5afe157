/*
 * Offsets the cells of a three-column grid: each cell moves right by its column index times
 * spacing and gets bottomSpacing below it. A view with no adapter position keeps the offsets it
 * was passed.
 */
package com.renvizo.preview.fragment;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int bottomSpacing;

    public GridSpacingDecoration(int spacing, int bottomSpacing) {
        this.spacing = spacing;
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) return;
        super.getItemOffsets(outRect, view, parent, state);
        // The column is position % 3, so with spacing 15, position 5 is in column 2 and moves 30
        // px right, while position 6 starts a new row at 0.
        outRect.left = position % 3 * spacing;
        outRect.bottom = bottomSpacing;
    }

}
