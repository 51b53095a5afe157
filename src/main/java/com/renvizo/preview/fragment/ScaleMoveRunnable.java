package com.renvizo.preview.fragment;

/** The lens labels were dragged: the zoom wheel shows and takes the drag, as a long press on a label opens it. */
public final class ScaleMoveRunnable implements Runnable {
    public final DVSkinFragment fragment;

    public ScaleMoveRunnable(DVSkinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.previewActivity != null && !fragment.previewActivity.mIsRecording) {
            fragment.previewActivity.setZoomBarVisible(true);
        }
    }
}
