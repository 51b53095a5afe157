/*
 * A long press shows the activity's zoom bar unless no activity is attached or a recording is
 * running.
 */
package com.renvizo.preview.fragment;

import android.view.View;

/** A long press on a lens label opens the zoom wheel. */
public final class WideScaleLongClickListener implements View.OnLongClickListener {
    public final DVSkinFragment fragment;

    public WideScaleLongClickListener(DVSkinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        if (fragment.previewActivity == null || fragment.previewActivity.mIsRecording) {
            // Returns true even when the press is ignored, so the long press is consumed and no
            // click follows it.
            return true;
        }
        fragment.previewActivity.setZoomBarVisible(true);
        return true;
    }
}
