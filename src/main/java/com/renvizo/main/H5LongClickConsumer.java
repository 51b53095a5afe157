/*
 * Returns true for every long click, so the press counts as consumed.
 */
package com.renvizo.main;

import android.view.View;

public final class H5LongClickConsumer implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View v) {
        return true;
    }
}
