package com.renvizo.preview.fragment;

/** The lens labels were dragged: the zoom follows the active label. */
public final class ScaleMoveRunnable implements Runnable {
    public final DVSkinFragment fragment;

    public ScaleMoveRunnable(DVSkinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.onZoomChanged();
    }
}
