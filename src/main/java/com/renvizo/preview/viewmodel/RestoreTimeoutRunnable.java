package com.renvizo.preview.viewmodel;

import java.util.concurrent.atomic.AtomicBoolean;

import listener.CancelStyleUpdateListener;

/**
 * Restores the Camera2 preview when the flash-off capture after a picture has not reported back in
 * time. It shares the once-only flag with Camera2RestoreCallback, so the preview is restored once.
 */
public final class RestoreTimeoutRunnable implements Runnable {
    public final AtomicBoolean restored;
    public final CancelStyleUpdateListener onRestored;

    public RestoreTimeoutRunnable(AtomicBoolean restored, CancelStyleUpdateListener onRestored) {
        this.restored = restored;
        this.onRestored = onRestored;
    }

    @Override
    public void run() {
        if (restored.compareAndSet(false, true)) {
            onRestored.run();
        }
    }
}
