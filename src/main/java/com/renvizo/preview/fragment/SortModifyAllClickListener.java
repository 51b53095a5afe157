package com.renvizo.preview.fragment;

import android.view.View;

/** "Modify order" puts the sort list in edit mode: rows can be dragged. */
public final class SortModifyAllClickListener implements View.OnClickListener {
    public final SortDeviceFragment fragment;

    public SortModifyAllClickListener(SortDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.editMode = true;
        fragment.sortChanged = false;
        fragment.updateEditState();
    }
}
