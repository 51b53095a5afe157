/*
 * The carousel's outlined scroll helper: brings a tapped item to the centre.
 */
package com.taltetia;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class CarouselScrollHelper {
    private CarouselScrollHelper() {
    }

    /**
     * Does nothing unless the list uses a ViewPagerLayoutManager.
     */
    public static void scrollToCenter(RecyclerView recyclerView, View view) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof ViewPagerLayoutManager)) {
            return;
        }
        int position = layoutManager.getPosition(view);
        // The offset is passed as dx because these managers scroll only horizontally; with looping
        // on, the offset takes the shorter way round.
        recyclerView.smoothScrollBy(((ViewPagerLayoutManager) layoutManager).getOffsetToPosition(position), 0);
    }
}
