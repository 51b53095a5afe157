/*
 * Grid item decoration that starts from the base item offsets. It then reads the item's adapter
 * position, the grid's span count and the list's inner width.
 */
package com.renvizo.preview.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AIPopupItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public final void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // 当前位置
        int currPos = parent.getChildAdapterPosition(view);
        // Views being removed or not yet bound have no adapter position, so they keep the base
        // offsets.
        if (currPos == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // A missing layout manager also fails this check, as does one that is not a grid.
        if (!(layoutManager instanceof GridLayoutManager)) {
            return;
        }
        GridLayoutManager grid = (GridLayoutManager) layoutManager;
        int columns  = grid.getSpanCount();
        int spaceW = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
    }
}
