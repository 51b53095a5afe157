/*
 * Runs on the main thread after VideoRecordingEndSubscriber succeeds and ignores the emitted
 * value. It refreshes the thumbnail view's last-capture time from the current media list and then
 * tells the activity that the list has changed.
 */
package com.renvizo.preview;

import io.reactivex.functions.Consumer;

import support.LogUtils;

public final class LastTimeUpdateConsumer implements Consumer<Object> {
    public final PreviewCaptureCallback captureCallback;

    public LastTimeUpdateConsumer(PreviewCaptureCallback captureCallback) {
        this.captureCallback = captureCallback;
    }

    @Override
    public final void accept(Object obj) throws Exception {
        LogUtils.debug("PreviewActivity", "updateLastTime", null);
        this.captureCallback.previewActivity.thumbnailFragment.updateLastTime(this.captureCallback.previewActivity.mMediaList);
        PreviewActivity previewActivity = this.captureCallback.previewActivity;
        PreviewActivity.onMediaListUpdated(previewActivity);
        previewActivity.getClass();
    }
}
