/*
 * Receives RecordMonitor warnings, logs them on the calling thread and moves the reaction onto the
 * UI thread with runOnUiThread. Low device memory leads to LowMemoryRunnable, which stops
 * recording; a file size near its maximum leads to FileSizeAlmostMaxRunnable, which stops and
 * restarts it.
 */
package com.renvizo.preview;

import recorder.RecordMonitor;
import support.BuilderUtils;
import support.LogUtils;

public final class MemoryWarningCallback implements RecordMonitor.Listener {
    public final PreviewActivity previewActivity;

    public MemoryWarningCallback(PreviewActivity previewActivity) {
        this.previewActivity = previewActivity;
    }

    @Override
    public final void onDeviceMemInsufficient(long deviceMem) {
        LogUtils.info("PreviewActivity", "onDeviceMemInsufficient deviceMem = " + deviceMem);
        this.previewActivity.runOnUiThread(new LowMemoryRunnable(this));
    }

    @Override
    public final void onFileSizeAlmostMax(long fileSize) {
        cn.fly.commons.LogHelpers.appendAndLogDebug(BuilderUtils.startBuilderWithLong("onFileSizeAlmostMax fileSize = ", fileSize, ", mIsRecording = "), this.previewActivity.mIsRecording, "PreviewActivity", null);
        this.previewActivity.runOnUiThread(new FileSizeAlmostMaxRunnable(this));
    }
}
