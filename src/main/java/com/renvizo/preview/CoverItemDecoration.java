/*
 * Offsets each cover of a horizontal strip: the first takes the lead padding on its left, the last
 * the tail padding on its right, and inner edges half the gap.
 */
package com.renvizo.preview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Spacing of the import editor's cover strip: a lead padding, a gap between, a tail padding. */
public final class CoverItemDecoration extends RecyclerView.ItemDecoration {
    public final int lastPadding;
    public final int spacing;
    public final int padding;

    public CoverItemDecoration(int lastPadding, int spacing, int padding) {
        this.lastPadding = lastPadding;
        this.spacing = spacing;
        this.padding = padding;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        // Two neighbours' halves make one gap, and an odd spacing such as 9 gives 4 + 4.
        outRect.left = position == 0 ? padding : spacing / 2;
        outRect.right = position == count - 1 ? lastPadding : spacing / 2;
    }
}
