package gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Feeds the vertical part of a one-finger drag to its exposure finder; mostly horizontal drags are
 * left alone.
 */
public final class ScaleGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final ScaleGestureFinder finder;

    public ScaleGestureListener(ScaleGestureFinder finder) {
        this.finder = finder;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (Math.abs(distanceY) < Math.abs(distanceX)) {
            return false;
        }
        finder.onVerticalScroll(distanceY);
        return true;
    }
}
