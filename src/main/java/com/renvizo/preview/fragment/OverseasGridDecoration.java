/*
 * Item decoration that sets offsets on each theme cell, so neighbouring cells sit 2 × spaceV
 * apart. Header rows and views that have no adapter position keep zero offsets.
 */
package com.renvizo.preview.fragment;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Gaps of the overseas sort grid: spaceV on each side of a theme, spaceH below it; titles get none. */
public final class OverseasGridDecoration extends RecyclerView.ItemDecoration {
    public final SortDeviceOverseasFragment fragment;
    public final int spaceH;
    public final int spaceV;

    public OverseasGridDecoration(SortDeviceOverseasFragment fragment, int spaceH, int spaceV) {
        this.fragment = fragment;
        this.spaceH = spaceH;
        this.spaceV = spaceV;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The position is NO_POSITION (-1) for a view being removed or not yet bound; the adapter
        // is not asked then, and the offsets stay zero.
        if (position < 0 || fragment.adapter.isHeaderPosition(position)) {
            return;
        }
        // With spaceV 8 and spaceH 12, a cell gets 8 on each side and 12 below, and nothing on
        // top.
        outRect.left = spaceV;
        outRect.right = spaceV;
        outRect.bottom = spaceH;
    }
}
