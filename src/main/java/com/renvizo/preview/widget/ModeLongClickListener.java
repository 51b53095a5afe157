package com.renvizo.preview.widget;

import android.view.View;

/** A long press on a take mode is taken (so it does not reach the shutter) and does nothing more. */
public final class ModeLongClickListener implements View.OnLongClickListener {
    public final VideoPicSelectedLayout layout;

    public ModeLongClickListener(VideoPicSelectedLayout layout) {
        this.layout = layout;
    }

    @Override
    public boolean onLongClick(View v) {
        return layout.longClickListener != null;
    }
}
