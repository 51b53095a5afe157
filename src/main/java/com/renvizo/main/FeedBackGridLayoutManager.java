package com.renvizo.main;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The feedback photo grid; it does not scroll on its own (the screen's scroll view does).
 */
public final class FeedBackGridLayoutManager extends GridLayoutManager {
    public FeedBackGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
