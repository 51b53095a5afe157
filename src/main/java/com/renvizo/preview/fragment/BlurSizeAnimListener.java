/*
 * Ends the blur-mask resize animation on a DVSkinFragment: it clears the fragment's pending flag,
 * stamps the end time, and shows the camera view and outer border again.
 */
package com.renvizo.preview.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** After the blur mask reached the new ratio, the camera and its border show again. */
public final class BlurSizeAnimListener extends AnimatorListenerAdapter {
    public final DVSkinFragment fragment;

    public BlurSizeAnimListener(DVSkinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // These two fields are set before the isAdded check, so they update even when the fragment
        // has already been detached.
        fragment.pendingFlag = false;
        fragment.lastUpdateTime = android.os.SystemClock.elapsedRealtime();
        if (fragment.isAdded() && fragment.previewActivity != null) {
            fragment.previewActivity.mCameraView.setVisibility(View.VISIBLE);
            fragment.outerBorderView.setVisibility(View.VISIBLE);
        }
    }
}
