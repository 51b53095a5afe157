package com.renvizo.preview;

/** Which AI modes of the camera screen keep their overlays upright whatever the device orientation. */
public final class PreviewModeChecker {
    private PreviewModeChecker() {
    }

    /** Every AI mode (composition guide, pose coach, ...) draws over the portrait preview; 0 is no AI mode. */
    public static boolean isNoRotateMode(int mode) {
        return mode != 0;
    }
}
