package gestures;

import detector.ScaleDetector;

/**
 * Passes the scale detector's steps to its pinch finder.
 */
public final class PinchScaleListener implements ScaleDetector.OnScaleListener {
    public final PinchGestureFinder finder;

    public PinchScaleListener(PinchGestureFinder finder) {
        this.finder = finder;
    }

    @Override
    public void onScale(float scaleFactor) {
        finder.onScale(scaleFactor);
    }
}
