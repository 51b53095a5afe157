/*
 * Item decoration that adds the same right offset to every item, the last one included.
 */
package com.renvizo.preview.fragment;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** A fixed space right of every item of the fitting list. */
public final class RightSpaceDecoration extends RecyclerView.ItemDecoration {
    public final int space;

    public RightSpaceDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Left, top and bottom stay zero; with space 10, consecutive items sit 10 px apart and the
        // last item has 10 px after it.
        outRect.right = space;
    }
}
