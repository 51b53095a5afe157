/*
 * The app's merged callback class (R8 filed it in this package): kind 6 ends a blocking transcode wait,
 * storing the result in result[0] and releasing the latch.
 */
package com.xiaomi.push;

import java.util.concurrent.CountDownLatch;

import transcode.TranscodeListener;

public final class TranscodeWaitListener implements TranscodeListener {
    private final Object result;
    private final int kind;
    private final Object latch;
    private final boolean d;

    public TranscodeWaitListener(boolean[] result, int kind, CountDownLatch latch, boolean z) {
        this.result = result;
        this.kind = kind;
        this.latch = latch;
        this.d = z;
    }

    @Override
    public void onTranscodeFinished(boolean success) {
        if (kind == 6) {
            ((boolean[]) result)[0] = success;
            ((CountDownLatch) latch).countDown();
        }
    }
}
