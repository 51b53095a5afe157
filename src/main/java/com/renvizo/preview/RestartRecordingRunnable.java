package com.renvizo.preview;

/** Starts a new recording after one was stopped at the file size limit, if still wanted. */
public final class RestartRecordingRunnable implements Runnable {
    public final PreviewActivity previewActivity;

    public RestartRecordingRunnable(PreviewActivity previewActivity) {
        this.previewActivity = previewActivity;
    }

    @Override
    public void run() {
        if (previewActivity.mAutoRestartRecording && !previewActivity.isFinishing()) {
            previewActivity.mAutoRestartRecording = false;
            previewActivity.startRecording();
        }
    }
}
