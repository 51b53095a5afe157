/*
 * Moves the camera preview to the top offset that the skin fragment gives for the ratio type of
 * the current video ratio. NextFrameRunnable posts it to the camera view, so it runs after the
 * work already queued there.
 */
package com.renvizo.preview;

public final class NextFrameSetPositionRunnable implements Runnable {
    public final NextFrameRunnable nextFrame;

    public NextFrameSetPositionRunnable(NextFrameRunnable nextFrame) {
        this.nextFrame = nextFrame;
    }

    @Override
    public final void run() {
        NextFrameRunnable nextFrameRunnable = this.nextFrame;
        int previewTop = nextFrameRunnable.previewActivity.mSkinFragment.getPreviewTop(nextFrameRunnable.previewActivity.getRatioType(PreviewActivity.sCurrVideoRatio));
        this.nextFrame.previewActivity.mCameraView.setTranslationY(previewTop);
    }
}
