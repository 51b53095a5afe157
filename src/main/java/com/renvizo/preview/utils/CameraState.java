package com.renvizo.preview.utils;

/** Which camera the camera screen shows, for the parts that read it outside the screen. */
public final class CameraState {
    public volatile boolean isBack = true;

    public static final class Holder {
        public static final CameraState INSTANCE = new CameraState();
    }
}
