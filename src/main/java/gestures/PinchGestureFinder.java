package gestures;

import android.view.MotionEvent;
import android.view.View;

import detector.ScaleDetector;

/**
 * Two-finger pinch that drives the zoom, kept between 0 (widest) and 1 (longest).
 */
public final class PinchGestureFinder extends GestureFinder {
    /** How much zoom one doubling of the finger distance adds. */
    public static final float ZOOM_PER_SCALE = 0.5f;

    public float zoom;
    public ScaleDetector scaleDetector;
    public boolean scaled;

    public PinchGestureFinder(Listener listener, int pointers) {
        super(listener, pointers);
    }

    public float getZoom() {
        return zoom;
    }

    @Override
    protected boolean handleTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scaled = false;
        }
        scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() >= 2) {
            points[0].set(event.getX(0), event.getY(0));
            points[1].set(event.getX(1), event.getY(1));
        }
        boolean handled = scaled;
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            scaled = false;
        }
        return handled;
    }

    /** Applies one scale step of the detector. */
    public void onScale(float scaleFactor) {
        float value = zoom + (scaleFactor - 1.0f) * ZOOM_PER_SCALE;
        zoom = Math.max(0.0f, Math.min(1.0f, value));
        scaled = true;
    }
}
