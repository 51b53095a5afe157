/*
 * The app's merged callback class (R8 filed it here): kind 6 ends a blocking transcode wait,
 * storing the result in result[0] and releasing the latch.
 */
package com.xiaomi.push;

import java.util.concurrent.CountDownLatch;

import transcode.TranscodeListener;

public final class i4_2 implements TranscodeListener {
    private final Object a;
    private final int b;
    private final Object c;
    private final boolean d;

    public i4_2(boolean[] result, int kind, CountDownLatch latch, boolean z) {
        this.a = result;
        this.b = kind;
        this.c = latch;
        this.d = z;
    }

    @Override
    public void onTranscodeFinished(boolean success) {
        if (b == 6) {
            ((boolean[]) a)[0] = success;
            ((CountDownLatch) c).countDown();
        }
    }
}
