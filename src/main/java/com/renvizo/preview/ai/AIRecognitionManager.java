package com.renvizo.preview.ai;

import android.graphics.Bitmap;

/**
 * The AI recognition over the camera preview: its state, the view that shows the recognised
 * scene and a recognition step waiting to run. Cancelling drops the waiting step and returns to
 * idle.
 */
public class AIRecognitionManager {
    public enum RecognitionState {
        IDLE, CAPTURING, RECOGNIZING, SHOWING
    }

    /** Receives the preview picture the recognition asked for (null when none could be taken). */
    public interface ScreenshotCallback {
        void onScreenshot(Bitmap bitmap);
    }

    public RecognitionState state = RecognitionState.IDLE;
    public AIRecognitionView recognitionView;
    public Runnable pendingRunnable;

    public void cancelRecognition() {
        if (pendingRunnable != null && recognitionView != null) {
            recognitionView.removeCallbacks(pendingRunnable);
        }
        pendingRunnable = null;
        state = RecognitionState.IDLE;
    }
}
