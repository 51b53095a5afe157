package com.renvizo.preview.fragment;

import android.view.View;

import v4.OnItemClickListener;

/** Outside edit mode, a tap on a theme of the sort list selects it. */
public final class SortItemClickListener implements OnItemClickListener {
    public final SortDeviceFragment fragment;

    public SortItemClickListener(SortDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int position, View view) {
        if (fragment.editMode) {
            return;
        }
        fragment.selectedPosition = position;
        fragment.sortAdapter.selectedIndex = position;
        fragment.sortAdapter.notifyDataSetChanged();
    }
}
