package com.renvizo.main;

import android.view.View;

/** Consumes long clicks on a web page, so no text-selection menu shows. */
public final class ConsumingLongClickListener implements View.OnLongClickListener {
    public final int source;

    public ConsumingLongClickListener(int source) {
        this.source = source;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
