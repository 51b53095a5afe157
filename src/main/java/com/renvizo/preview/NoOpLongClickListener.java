/*
 * Long-click listener returning false, leaving every long click unconsumed.
 */
package com.renvizo.preview;

import android.view.View;

public final class NoOpLongClickListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View v) {
        return false;
    }
}
