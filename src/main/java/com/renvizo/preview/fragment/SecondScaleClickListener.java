/*
 * Tapping the 2x label tracks the tap, applies a pinch zoom of 2 and marks that label as active.
 * The tap is ignored when there is no activity or while recording.
 */
package com.renvizo.preview.fragment;

import android.view.View;

/** The 2x label zooms the main lens to 2x. */
public final class SecondScaleClickListener implements View.OnClickListener {
    public final DVSkinFragment fragment;

    public SecondScaleClickListener(DVSkinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.previewActivity == null || fragment.previewActivity.mIsRecording) {
            return;
        }
        BaseSkinFragment.trackZoomClick(fragment, "2", true);
        BaseSkinFragment.applyPinchZoom(fragment, 2f);
        fragment.setActiveScaleLabel(fragment.scaleTwoView, "2x");

    }
}
