package com.renvizo.preview.fragment;

/** Redraws the focus marker after the camera changed (the film skin waits for the new frames). */
public final class FocusViewRefreshRunnable implements Runnable {
    public final BaseSkinFragment fragment;

    public FocusViewRefreshRunnable(BaseSkinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isAdded()) {
            fragment.resetFocusView();
            fragment.updateFocusView();
        }
    }
}
