/*
 * Long-click listener that returns true, marking every long press as handled.
 */
package com.renvizo.main;

import android.view.View;

public final class FeedBackLongClickConsumer implements View.OnLongClickListener {

    @Override
    public final boolean onLongClick(View v) {
        return true;
    }
}
