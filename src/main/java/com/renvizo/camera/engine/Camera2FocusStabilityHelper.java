package com.renvizo.camera.engine;

import android.hardware.camera2.CaptureResult;

import androidx.annotation.Nullable;

/**
 * Small checks on Camera2 focus results.
 */
public final class Camera2FocusStabilityHelper {
    private Camera2FocusStabilityHelper() {
    }

    /** The lens is not moving; devices that report no lens state count as settled. */
    public static boolean isLensSettled(@Nullable Integer lensState) {
        return lensState == null || lensState == CaptureResult.LENS_STATE_STATIONARY;
    }
}
