/*
 * Calls the take-mode controller's restoreTakeMode once a recorded video has been listed, reaching
 * the activity through the VideoTakenConsumer that created it.
 */
package com.renvizo.preview;

public final class RestoreTakeModeRunnable implements Runnable {
    public final VideoTakenConsumer consumer;

    public RestoreTakeModeRunnable(VideoTakenConsumer consumer) {
        this.consumer = consumer;
    }

    @Override
    public final void run() {
        this.consumer.captureCallback.previewActivity.mShootController.restoreTakeMode();
    }
}
