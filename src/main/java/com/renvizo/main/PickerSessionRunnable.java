package com.renvizo.main;

/** The chosen photo was not taken up in time (0): the pick ends as timed out. */
public final class PickerSessionRunnable implements Runnable {
    public final CompositionEyeH5WebViewActivity host;
    public final long sessionId;
    public final int index;

    public PickerSessionRunnable(CompositionEyeH5WebViewActivity host, long sessionId, int index) {
        this.host = host;
        this.sessionId = sessionId;
        this.index = index;
    }

    @Override
    public void run() {
        host.cancelPicker(R.string.main_composition_eye_pick_failed, "timeout", sessionId);
    }
}
