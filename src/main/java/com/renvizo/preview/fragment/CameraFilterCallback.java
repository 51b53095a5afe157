package com.renvizo.preview.fragment;

/** The camera display's filter switched (compose themes): the shutter shows the new sub-filter. */
public final class CameraFilterCallback implements Runnable {
    public final DVSkinFragment fragment;

    public CameraFilterCallback(DVSkinFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.isAdded() && fragment.takePictureBtn != null && fragment.cameraView != null) {
            fragment.takePictureBtn.setSubFilterIndex(fragment.cameraView.getCameraDisplay().subFilterIndex);
        }
    }
}
