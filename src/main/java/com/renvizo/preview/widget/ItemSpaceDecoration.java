/*
 * Puts the gap on each item's right side, so it separates items laid out side by side; the
 * dp-to-pixel factor comes from the held transition view's resources.
 */
package com.renvizo.preview.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Spacing of the transition list: 8dp after every item but the last. */
public final class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
    public final VideoTransitionParamView view;

    public ItemSpaceDecoration(VideoTransitionParamView view) {
        this.view = view;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View child, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Children with no adapter position (-1) and the last item get no gap: with 5 items, only
        // positions 0..3 get one.
        if (adapter != null && position >= 0 && position < adapter.getItemCount() - 1) {
            outRect.right = Math.round(8 * view.getResources().getDisplayMetrics().density);
        }
    }
}
