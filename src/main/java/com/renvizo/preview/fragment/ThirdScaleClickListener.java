/*
 * Tapping the 3x label tracks the tap, applies a pinch zoom of 3 and marks that label as active.
 * The tap is ignored when there is no activity or while recording.
 */
package com.renvizo.preview.fragment;

import android.view.View;

/** The 3x label zooms the main lens to 3x. */
public final class ThirdScaleClickListener implements View.OnClickListener {
    public final DVSkinFragment fragment;

    public ThirdScaleClickListener(DVSkinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.previewActivity == null || fragment.previewActivity.mIsRecording) {
            return;
        }
        BaseSkinFragment.trackZoomClick(fragment, "3", true);
        BaseSkinFragment.applyPinchZoom(fragment, 3f);
        fragment.setActiveScaleLabel(fragment.scaleThreeView, "3x");

    }
}
