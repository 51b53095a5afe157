/*
 * Tapping the tele label tracks the tele scale value, redraws the lens labels for lens 2 and asks
 * the activity to switch to lens 2. The tap is ignored when there is no activity or while
 * recording.
 */
package com.renvizo.preview.fragment;

import android.view.View;

/** The tele label switches to the tele lens. */
public final class TeleScaleClickListener implements View.OnClickListener {
    public final DVSkinFragment fragment;

    public TeleScaleClickListener(DVSkinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.previewActivity == null || fragment.previewActivity.mIsRecording) {
            return;
        }
        BaseSkinFragment.trackZoomClick(fragment, String.valueOf(fragment.cameraView.getTeleScale()), true);
        fragment.updateWideCameraUI(2);
        fragment.previewActivity.switchLens(2);

    }
}
