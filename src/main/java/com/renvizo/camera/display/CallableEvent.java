package com.renvizo.camera.display;

import android.util.Log;

import java.util.concurrent.Callable;

/**
 * Runs a callable on the GL thread; a failure is logged, not thrown into the GL thread.
 */
public final class CallableEvent implements Runnable {
    public final BaseCameraDisplay display;
    public final Callable<?> callable;

    public CallableEvent(BaseCameraDisplay display, Callable<?> callable) {
        this.display = display;
        this.callable = callable;
    }

    @Override
    public void run() {
        try {
            callable.call();
        } catch (Exception e) {
            Log.e("BaseCameraDisplay", "GL event failed", e);
        }
    }
}
