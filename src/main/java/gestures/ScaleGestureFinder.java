package gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.renvizo.camera.gesture.Gesture;

/**
 * Recognizes a vertical one-finger drag on the preview and turns it into an exposure
 * compensation between -1 and 1 (dragging up brightens).
 */
public final class ScaleGestureFinder extends GestureFinder {
    public GestureDetector gestureDetector;
    public float exposureCompensation;
    public View view;
    public boolean scrolling;

    public ScaleGestureFinder(Listener listener, int pointers) {
        super(listener, pointers);
    }

    @Override
    protected boolean handleTouch(View v, MotionEvent event) {
        view = v;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scrolling = false;
            gesture = Gesture.NONE;
        }
        // Two fingers belong to the pinch finders.
        if (event.getPointerCount() > 1) {
            scrolling = false;
            return false;
        }
        boolean wasScrolling = scrolling;
        gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            scrolling = false;
            return wasScrolling;
        }
        return scrolling;
    }

    /** Adds a drag distance, in pixels, to the compensation: a drag over the view's full height moves it by 2. */
    public void onVerticalScroll(float distanceY) {
        int height = view == null ? 0 : view.getHeight();
        if (height <= 0) {
            return;
        }
        float value = exposureCompensation + distanceY * 2.0f / height;
        exposureCompensation = Math.max(-1.0f, Math.min(1.0f, value));
        gesture = Gesture.SCROLL_VERTICAL;
        scrolling = true;
    }
}
