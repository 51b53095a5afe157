package com.renvizo.main;

import android.view.View;

/** Consumes long clicks on the New Year page, so no text-selection menu shows. */
public final class LongClickListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
