/*
 * Turns touch events into scale ratios. A second finger down records the distance between pointers
 * 0 and 1. Each move with two or more pointers sends the new distance divided by the previous one
 * to the listener. A pointer going up, or a cancel, ends the gesture.
 */
package detector;

import android.view.MotionEvent;

/**
 * Minimal two-finger scale detector: while two pointers are down, each move reports the ratio of
 * the current finger distance to the previous one.
 */
public final class ScaleDetector {
    public interface OnScaleListener {
        void onScale(float scaleFactor);
    }

    public final OnScaleListener listener;
    public float previousSpan;
    public boolean inProgress;

    public ScaleDetector(OnScaleListener listener) {
        this.listener = listener;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    previousSpan = span(event);
                    // A zero span, with both fingers on one point, does not start a gesture, which
                    // keeps the division below off zero.
                    inProgress = previousSpan > 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    float span = span(event);
                    if (span > 0 && previousSpan > 0) {
                        listener.onScale(span / previousSpan);
                    }
                    // The span is stored even when no ratio is sent, so each ratio compares two
                    // consecutive moves.
                    previousSpan = span;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                break;
            default:
                break;
        }
        // Tells the caller whether a gesture is still running after this event.
        return inProgress;
    }

    /**
     * Only pointers 0 and 1 are measured, so any further fingers are ignored.
     */
    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
