/*
 * Consumes every long click by returning true, so the default long-press handling never runs.
 */
package com.renvizo.main;

import android.view.View;

public final class LongClickBlocker implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
