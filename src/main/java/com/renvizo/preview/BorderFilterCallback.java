package com.renvizo.preview;

import com.renvizo.preview.utils.PictureFilter;

/**
 * Waits on a camera-border fitting for the border view's frame: once the frame is drawn, the
 * photo's filter task runs on the picture filter's thread with that border.
 */
public final class BorderFilterCallback implements Runnable {
    public final PreviewActivity previewActivity;
    public final PictureFilter.FilterTask filterTask;

    public BorderFilterCallback(PreviewActivity previewActivity, PictureFilter.FilterTask filterTask) {
        this.previewActivity = previewActivity;
        this.filterTask = filterTask;
    }

    @Override
    public void run() {
        if (previewActivity.mPictureFilter.mainHandler != null) {
            previewActivity.mPictureFilter.mainHandler.post(filterTask);
        }
    }
}
