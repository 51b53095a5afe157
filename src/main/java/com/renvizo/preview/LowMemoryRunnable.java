/*
 * Shows the low-device-memory tip as a toast on the UI thread and then stops the recording, with
 * no check of whether one is running.
 */
package com.renvizo.preview;

import android.widget.Toast;

import com.renvizo.common.utils.ToastUtils;

public final class LowMemoryRunnable implements Runnable {
    public final MemoryWarningCallback callback;

    public LowMemoryRunnable(MemoryWarningCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        ToastUtils.show(this.callback.previewActivity.getString(R.string.preview_tips_device_low_mem), Toast.LENGTH_LONG);
        this.callback.previewActivity.stopRecording();
    }
}
