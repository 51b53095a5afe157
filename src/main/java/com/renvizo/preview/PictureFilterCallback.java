/*
 * Receives PictureFilter's error and thumbnail callbacks and moves their UI work onto the UI
 * thread with runOnUiThread. Errors are reported as "picture_filter" before
 * PictureFilterErrorRunnable cleans up.
 */
package com.renvizo.preview;

import com.renvizo.preview.utils.PictureFilter;
import com.renvizo.preview.ThumbnailTask;

import support.LogUtils;

public final class PictureFilterCallback implements PictureFilter.Callback {
    public final PreviewActivity previewActivity;

    public PictureFilterCallback(PreviewActivity previewActivity) {
        this.previewActivity = previewActivity;
    }

    public final void onError(Throwable throwable) {
        PreviewActivity previewActivity = this.previewActivity;
        previewActivity.getClass();
        PreviewActivity.reportError(previewActivity, "picture_filter", throwable);
        this.previewActivity.runOnUiThread(new PictureFilterErrorRunnable(this));
    }

    public final void onReceiveThumbnail(PictureFilter.HandleInfo handleInfo, ThumbnailTask.Result result) {
        LogUtils.info("PreviewActivity", "onReceiveThumbnail");
        // The counter is incremented on the calling thread before the UI task is queued, so each
        // thumbnail counts as soon as it arrives.
        this.previewActivity.mThumbnailCount.incrementAndGet();
        this.previewActivity.runOnUiThread(new androidx.camera.core.UiTaskRunnable(this, 7, handleInfo, result));
    }
}
