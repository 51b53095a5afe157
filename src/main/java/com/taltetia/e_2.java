/*
 * The carousel's outlined scroll helper (R8 name): brings a tapped item to the centre.
 */
package com.taltetia;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class e_2 {
    private e_2() {
    }

    public static void b(RecyclerView recyclerView, View view) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (!(layoutManager instanceof ViewPagerLayoutManager)) {
            return;
        }
        int position = layoutManager.getPosition(view);
        recyclerView.smoothScrollBy(((ViewPagerLayoutManager) layoutManager).getOffsetToPosition(position), 0);
    }
}
