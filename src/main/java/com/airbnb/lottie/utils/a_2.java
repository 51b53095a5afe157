package com.airbnb.lottie.utils;

import android.os.VibrationEffect;

/**
 * Outlined vibration helpers of the app (API 26+): l a one-shot of DURATION ms, m a pattern
 * played once. Other parts add the helpers they call.
 */
public final class a_2 {
    private a_2() {
    }

    public static VibrationEffect l(long duration) {
        return VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    /** The short tick of a touch feedback: a 6 ms one-shot. */
    public static VibrationEffect k() {
        return VibrationEffect.createOneShot(6L, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    public static VibrationEffect m(long[] pattern) {
        return VibrationEffect.createWaveform(pattern, -1);
    }
}
