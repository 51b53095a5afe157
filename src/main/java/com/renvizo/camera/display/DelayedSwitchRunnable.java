package com.renvizo.camera.display;

/**
 * Runs an engine switch once the stopped preview has had a frame's time to settle; a display
 * released in the meantime is left alone.
 */
public final class DelayedSwitchRunnable implements Runnable {
    public final BaseCameraDisplay display;
    public final Runnable switchRunnable;

    public DelayedSwitchRunnable(BaseCameraDisplay display, Runnable switchRunnable) {
        this.display = display;
        this.switchRunnable = switchRunnable;
    }

    @Override
    public void run() {
        if (display.destroyed) {
            return;
        }
        switchRunnable.run();
    }
}
