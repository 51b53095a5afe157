package com.renvizo.preview;

import com.renvizo.preview.adapter.RecycleViewAdapter;

/** The recently-deleted grid's selection listener: hands the adapter its screen. */
public final class RecycleAdapterListener implements RecycleViewAdapter.SelectionListener {
    public final RecycleActivity activity;

    public RecycleAdapterListener(RecycleActivity activity) {
        this.activity = activity;
    }
}
