/*
 * Adds a gap of space pixels after every item along the scroll axis of a LinearLayoutManager:
 * below each item when vertical, to its right when horizontal. Other layout managers get no added
 * offset.
 */
package com.renvizo.common.widget.recyclerview.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    public final int space;
    
    public SpaceItemDecoration(int space) {
        this.space = space;
    }
    
    @Override
    public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            if (orientation == RecyclerView.VERTICAL) {
                // The last item gets the gap too, so the list also ends with space pixels of
                // trailing inset.
                outRect.bottom = space;
            } else {
                outRect.right = space;
            }
        }
    }
}
