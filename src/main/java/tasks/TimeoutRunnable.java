/*
 * Either the acknowledgement path or the fallback timer can run this. The shared dispatched flag
 * decides which one goes ahead. The winner hands the PickCallback to the host's runOrDefer, along
 * with a cancel action that reports "busy" for this session.
 */
package tasks;

import com.renvizo.main.CompositionEyeH5WebViewActivity;
import com.renvizo.main.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Sends the chosen photo on (2: once, whether the page acknowledged the pick or the fallback delay
 * ran out first).
 */
public final class TimeoutRunnable implements Runnable {
    public final CompositionEyeH5WebViewActivity host;
    public final AtomicBoolean dispatched;
    public final long sessionId;
    public final AtomicBoolean acknowledged;
    public final PickCallback pickCallback;
    public final int index;

    public TimeoutRunnable(CompositionEyeH5WebViewActivity host, AtomicBoolean dispatched, long sessionId,
                           AtomicBoolean acknowledged, PickCallback pickCallback, int index) {
        this.host = host;
        this.dispatched = dispatched;
        this.sessionId = sessionId;
        this.acknowledged = acknowledged;
        this.pickCallback = pickCallback;
        this.index = index;
    }

    @Override
    public void run() {
        // compareAndSet turns false into true for exactly one caller, so any later run returns
        // here and the photo is sent only once.
        if (!dispatched.compareAndSet(false, true)) {
            return;
        }
        host.runOrDefer(pickCallback,
                () -> host.cancelPicker(R.string.main_composition_eye_pick_failed, "busy", sessionId));
    }
}
