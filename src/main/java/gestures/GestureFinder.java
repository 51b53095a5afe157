package gestures;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.renvizo.camera.gesture.Gesture;

/**
 * Base of the camera view's gesture recognizers: each looks at the touch stream and says whether
 * it recognized its gesture in the event, leaving the gesture and its points for the view to read.
 */
public abstract class GestureFinder {
    /** Host-side hooks of a finder; the camera view uses a listener that adds nothing. */
    public interface Listener {
    }

    public final Listener listener;
    public final PointF[] points;
    public Gesture gesture = Gesture.NONE;
    public boolean enabled;

    protected GestureFinder(Listener listener, int pointers) {
        this.listener = listener;
        this.points = new PointF[pointers];
        for (int i = 0; i < pointers; i++) {
            points[i] = new PointF();
        }
    }

    /** True when the event completed or continued this finder's gesture. */
    public final boolean onTouch(View view, MotionEvent event) {
        if (!enabled) {
            return false;
        }
        return handleTouch(view, event);
    }

    protected abstract boolean handleTouch(View view, MotionEvent event);
}
