/*
 * Consumes every long press, so default long-press handling never runs.
 */
package com.sensetime.oversea.fragment;

import android.view.View;

public final class ConsumeLongClickListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
