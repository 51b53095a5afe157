/*
 * When the recording file nears its size limit, stops the recording on the UI thread, sets
 * mAutoRestartRecording and posts RestartRecordingRunnable one second later on the container.
 * Nothing happens if no recording is running.
 */
package com.renvizo.preview;

public final class FileSizeAlmostMaxRunnable implements Runnable {
    public final MemoryWarningCallback callback;

    public FileSizeAlmostMaxRunnable(MemoryWarningCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        PreviewActivity previewActivity = this.callback.previewActivity;
        if (previewActivity.mIsRecording) {
            previewActivity.stopRecording();
            previewActivity.mAutoRestartRecording = true;
            previewActivity.mContainer.postDelayed(new RestartRecordingRunnable(previewActivity), 1000L);
        }
    }
}
