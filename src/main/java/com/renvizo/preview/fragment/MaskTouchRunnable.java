package com.renvizo.preview.fragment;

/** A touch on the sheet's mask closes the bubbles. */
public final class MaskTouchRunnable implements Runnable {
    public final ThemesResourceFragment fragment;

    public MaskTouchRunnable(ThemesResourceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.hideBubbles();
    }
}
