/*
 * Undoes a drag session without writing anything to storage. Only the in-memory items list is
 * reordered, and the edit state is redrawn afterwards.
 */
package com.renvizo.preview.fragment;

import android.view.View;

import com.renvizo.preview.viewmodel.ThemeSortComparator;

import java.util.Collections;

/** Cancel leaves edit mode and puts dragged rows back in the stored order. */
public final class SortCancelClickListener implements View.OnClickListener {
    public final SortDeviceFragment fragment;

    public SortCancelClickListener(SortDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.sortChanged) {
            // Sorting with ThemeSortComparator rebuilds the order rather than restoring a saved
            // copy. Clearing sortChanged means a later confirm writes nothing unless rows are
            // dragged again.
            Collections.sort(fragment.items, new ThemeSortComparator());
            fragment.sortChanged = false;
        }
        fragment.editMode = false;
        fragment.updateEditState();
    }
}
