package com.renvizo.preview.fragment;

import android.view.View;
import android.widget.FrameLayout;

/** The video decoration (borders blended into the preview) shows only on the blended path. */
public final class VideoDecorationRunnable implements Runnable {
    public final DVSkinFragment fragment;
    public final FrameLayout container;
    public final boolean isBridge;

    public VideoDecorationRunnable(DVSkinFragment fragment, FrameLayout container, boolean isBridge) {
        this.fragment = fragment;
        this.container = container;
        this.isBridge = isBridge;
    }

    @Override
    public void run() {
        if (fragment.isAdded()) {
            container.setVisibility(isBridge ? View.VISIBLE : View.GONE);
        }
    }
}
