/*
 * Gives the tick in one of two ways: through a view's haptic feedback, or through the vibrator
 * service reached from a context. Both do nothing on null input, and the context path also does
 * nothing when the device has no vibrator.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;

/** A short haptic tick for the camera controls. */
public final class TouchFeedback {
    private TouchFeedback() {
    }

    public static void perform(View view) {
        performHaptic(view);
    }

    public static void performHaptic(View view) {
        if (view != null) {
            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        }
    }

    public static void performHaptic(Context context) {
        if (context == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        // VibrationEffect needs API 26, so older versions use the plain duration call; both pulse
        // for 10 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(10L, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(10L);
        }
    }
}
