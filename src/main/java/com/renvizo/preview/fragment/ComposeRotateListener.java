package com.renvizo.preview.fragment;

/** Turning the compose switch picks the next sub-filter of a compose theme. */
public final class ComposeRotateListener implements Runnable {
    public final DVSkinFragment fragment;

    public ComposeRotateListener(DVSkinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.takePictureBtn != null) {
            fragment.takePictureBtn.invalidate();
        }
    }
}
