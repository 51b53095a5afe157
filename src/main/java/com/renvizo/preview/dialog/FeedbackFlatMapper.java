/*
 * Resets the AI effect panel's selection when its clear control is tapped: the fragment's index
 * and key, the adapter's highlighted row, then the clear icon.
 */
package com.renvizo.preview.dialog;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** "Clear" in the AI effect panel: no effect stays selected. */
public final class FeedbackFlatMapper implements View.OnClickListener {
    public final AiPlayerDialogFragment fragment;

    public FeedbackFlatMapper(AiPlayerDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.selectedIndex = -1;
        fragment.selectedKey = null;
        // The adapter may not exist yet; the fragment's own selection fields are reset either way.
        if (fragment.adapter != null) {
            fragment.adapter.setSelectedPosition(RecyclerView.NO_POSITION);
        }
        // Called last, after the index, key and highlight are all cleared.
        fragment.updateClearIcon();
    }
}
