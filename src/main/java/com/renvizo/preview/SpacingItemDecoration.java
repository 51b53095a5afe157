package com.renvizo.preview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of the recently-deleted grid (three columns after a full-width tips header at position
 * 0): each item gets {@code columnSpacing} on both sides and {@code spacing} below.
 */
public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final RecycleActivity activity;
    public final int columnSpacing;
    public final int spacing;

    public SpacingItemDecoration(RecycleActivity activity, int columnSpacing, int spacing) {
        this.activity = activity;
        this.columnSpacing = columnSpacing;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position <= 0) {
            return;
        }
        outRect.left = columnSpacing;
        outRect.right = columnSpacing;
        outRect.bottom = spacing;
    }
}
