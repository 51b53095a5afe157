/*
 * Static helpers for the preview screen: the animation direction for filter transitions, platform
 * checks, and a short haptic tick when the filter switches, with a plain vibration as the
 * fallback.
 */
package com.renvizo.preview.utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import com.renvizo.preview.ai.widget.VClipAnimationLayout
import com.renvizo.preview.widget.TouchFeedbackHelper
import logging.AppLogger

class PreviewUtils {

    companion object {

        /**
         * Forward transitions use RIGHT_TO_LEFT_REVERSE and backward ones use
         * LEFT_TO_RIGHT_REVERSE.
         */
        @JvmStatic
        fun getFilterTransitionAnimationDirection(forward: Boolean): VClipAnimationLayout.AnimationDirection {
            return if (forward) {
                VClipAnimationLayout.AnimationDirection.RIGHT_TO_LEFT_REVERSE
            } else {
                VClipAnimationLayout.AnimationDirection.LEFT_TO_RIGHT_REVERSE
            }
        }

        @JvmStatic
        fun isAndroid13(): Boolean {
            // True on API 33 and above.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        }
        
        @JvmStatic
        fun isHuaweiDevice(): Boolean {
            // Compares Build.MANUFACTURER without regard to case.
            return "huawei".equals(Build.MANUFACTURER, ignoreCase = true)
        }
        
        @JvmStatic
        fun performFilterSwitchHaptic(context: Context?) {
            if (context == null) return
            
            try {
                // A missing setting defaults to 0, which counts as disabled. When the setting is
                // on, TouchFeedbackHelper handles the feedback. When it is off, or reading it
                // throws, the 6 ms vibration runs instead.
                val hapticEnabled = Settings.System.getInt(context.contentResolver, "haptic_feedback_enabled", 0) != 0
                
                if (hapticEnabled) {
                    TouchFeedbackHelper.performFeedback(context)
                } else {
                    performFallbackVibration(context)
                }
            } catch (e: Exception) {
                performFallbackVibration(context)
            }
        }
        
        /**
         * Sends a 6 ms one-shot vibration at default amplitude, using VibrationEffect on API 26
         * and above and the deprecated call below that. Devices without a vibrator get nothing,
         * and errors are only logged.
         */
        @JvmStatic
        private fun performFallbackVibration(context: Context) {
            try {
                val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                if (vibrator?.hasVibrator() == true) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(6L, VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        @Suppress("DEPRECATION")
                        vibrator.vibrate(6L)
                    }
                }
            } catch (e: Exception) {
                AppLogger.error("PreviewUtils", "performFallbackVibration: Error", e)
            }
        }
    }

}
