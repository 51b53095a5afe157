package com.renvizo.preview.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;

import v4.OnItemClickListener;

/** A theme picked in the overseas sort list is applied through the "more" panel, which then closes. */
public final class OverseasItemClickListener implements OnItemClickListener {
    public final SortDeviceOverseasFragment fragment;

    public OverseasItemClickListener(SortDeviceOverseasFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int index, View view) {
        Fragment parent = fragment.getParentFragment();
        if (parent instanceof ThemesMoreFragment) {
            ((ThemesMoreFragment) parent).confirmSelection();
        }
    }
}
