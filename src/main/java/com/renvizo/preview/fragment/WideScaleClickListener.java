/*
 * A click reports a zoom click at "0.6", moves the skin's lens UI to lens 1, then asks the
 * activity to switch to lens 1.
 */
package com.renvizo.preview.fragment;

import android.view.View;

/** The wide label switches to the wide lens. */
public final class WideScaleClickListener implements View.OnClickListener {
    public final DVSkinFragment fragment;

    public WideScaleClickListener(DVSkinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Without an attached activity, or during recording, the click does nothing, so the lens
        // never changes mid-recording.
        if (fragment.previewActivity == null || fragment.previewActivity.mIsRecording) {
            return;
        }
        BaseSkinFragment.trackZoomClick(fragment, "0.6", true);
        fragment.updateWideCameraUI(1);
        fragment.previewActivity.switchLens(1);

    }
}
