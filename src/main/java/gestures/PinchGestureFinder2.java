package gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * The pinch used while the small-window mode is on: its scale steps go to the listener set from
 * SmallWindowView instead of the zoom.
 */
public final class PinchGestureFinder2 extends GestureFinder {
    public final Context context;
    public ScaleGestureDetector scaleGestureDetector;

    public PinchGestureFinder2(Listener listener, Context context) {
        super(listener, 2);
        this.context = context;
    }

    public void setScaleChangedListener(ScaleGestureDetector.OnScaleGestureListener listener) {
        scaleGestureDetector = new ScaleGestureDetector(context, listener);
    }

    @Override
    protected boolean handleTouch(View view, MotionEvent event) {
        if (scaleGestureDetector == null) {
            return false;
        }
        scaleGestureDetector.onTouchEvent(event);
        return scaleGestureDetector.isInProgress() || event.getPointerCount() > 1;
    }
}
