package com.renvizo.preview.fragment;

import androidx.recyclerview.widget.GridLayoutManager;

/** A section title of the overseas sort list takes the whole row; a theme one of the five columns. */
public final class OverseasSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final SortDeviceOverseasFragment fragment;

    public OverseasSpanSizeLookup(SortDeviceOverseasFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getSpanSize(int position) {
        return fragment.adapter.isHeaderPosition(position) ? fragment.layoutManager.getSpanCount() : 1;
    }
}
