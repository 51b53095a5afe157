/*
 * Carries a tap's point, the view size and a callback to BaseCameraDisplay.autoFocus, to run later
 * on the thread it is posted to.
 */
package com.renvizo.camera.display;

import android.graphics.PointF;

import com.renvizo.camera.size.Size;

import callbacks.FocusCallback;

/**
 * Runs a tap focus on the GL thread.
 */
public final class AutoFocusRunnable implements Runnable {
    public final BaseCameraDisplay display;
    public final PointF point;
    public final Size size;
    public final FocusCallback callback;

    public AutoFocusRunnable(BaseCameraDisplay display, PointF point, Size size, FocusCallback callback) {
        this.display = display;
        this.point = point;
        this.size = size;
        this.callback = callback;
    }

    @Override
    public void run() {
        // autoFocus does nothing when the camera is not opened or the display is released, so a
        // late run starts no focus.
        display.autoFocus(point, size, callback);
    }
}
