/*
 * Records a tapped AI effect on the panel fragment. The index and key are stored before the
 * adapter highlight moves and the clear icon is refreshed.
 */
package com.renvizo.preview.dialog;

import com.renvizo.preview.adapter.AiPlayerAdapter;
import com.renvizo.preview.bean.AiPlayerItem;

/** A tap on an effect of the AI effect panel selects it. */
public final class ResetOssCallback implements AiPlayerAdapter.OnItemClickListener {
    public final AiPlayerDialogFragment fragment;

    public ResetOssCallback(AiPlayerDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(int position, AiPlayerItem item) {
        fragment.selectedIndex = position;
        fragment.selectedKey = item.getKey();
        // A null adapter only skips the highlight; the stored selection and the clear icon still
        // update.
        if (fragment.adapter != null) {
            fragment.adapter.setSelectedPosition(position);
        }
        fragment.updateClearIcon();
    }
}
