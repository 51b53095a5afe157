package com.renvizo.preview.fragment;

/** Applies the zoom the skin kept while the lens switched, once the main lens is back. */
public final class ZoomRunnable implements Runnable {
    public final BaseSkinFragment fragment;

    public ZoomRunnable(BaseSkinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Float zoom = fragment.pendingZoom;
        fragment.zoomRunnable = null;
        if (zoom != null && fragment.isAdded()) {
            fragment.pendingZoom = null;
            BaseSkinFragment.applyPinchZoom(fragment, zoom);
        }
    }
}
