/*
 * Click handler on the 1x label that records the zoom tap, resets the pinch zoom to 1 and marks
 * the 1x label as the active one.
 */
package com.renvizo.preview.fragment;

import android.view.View;

/** The 1x label zooms the main lens back to 1x. */
public final class NormalScaleClickListener implements View.OnClickListener {
    public final DVSkinFragment fragment;

    public NormalScaleClickListener(DVSkinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Zoom changes are refused while recording or when there is no preview activity.
        if (fragment.previewActivity == null || fragment.previewActivity.mIsRecording) {
            return;
        }
        BaseSkinFragment.trackZoomClick(fragment, "1", true);
        BaseSkinFragment.applyPinchZoom(fragment, 1f);
        fragment.setActiveScaleLabel(fragment.scaleOneView, "1x");

    }
}
