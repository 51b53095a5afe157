/*
 * Finishes a preview layout change unless the activity is finishing or destroyed: it re-enables
 * round-corner updates, clears the camera-switching flag, queues the preview-position update,
 * refreshes the ratio layout while the skin fragment is attached, and requests a render.
 */
package com.renvizo.preview;

import com.renvizo.preview.fragment.BaseSkinFragment;

import support.LogUtils;

public final class NextFrameRunnable implements Runnable {
    public final PreviewActivity previewActivity;

    public NextFrameRunnable(PreviewActivity previewActivity) {
        this.previewActivity = previewActivity;
    }

    @Override
    public final void run() {
        if (this.previewActivity.isFinishing() || this.previewActivity.isDestroyed()) {
            return;
        }
        this.previewActivity.mCameraView.setDisableUpdateRoundCorner(false);
        LogUtils.info("PreviewActivity", "mRunOnNextFrame");
        this.previewActivity.mSwitchingCamera = false;
        // Posted rather than run now, so getPreviewTop is read on a later pass of the camera
        // view's queue.
        this.previewActivity.mCameraView.post(new NextFrameSetPositionRunnable(this));
        BaseSkinFragment baseSkinFragment = this.previewActivity.mSkinFragment;
        if (baseSkinFragment != null && baseSkinFragment.isAdded()) {
            this.previewActivity.updateRatioLayout();
        }
        this.previewActivity.mCameraView.setDisableUpdateRoundCorner(false);
        this.previewActivity.mCameraView.glSurfaceView.requestRender();
    }
}
