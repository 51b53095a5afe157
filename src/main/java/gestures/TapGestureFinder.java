/*
 * Follows a single pointer through down, move, pointer-down, cancel and up. Each down posts a
 * delayed runnable for the long press. That runnable is removed when the finger moves past the
 * slop, a second finger lands, the touch is cancelled or the finger lifts. Only a clean lift
 * returns true and calls tapListener.
 */
package gestures;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.renvizo.camera.gesture.Gesture;

import callbacks.LongPressListener;
import callbacks.TapListener;

/**
 * Recognizes a single tap (down and up within the tap timeout, without moving past the touch
 * slop) and a long press (a finger held past the long-press timeout).
 */
public final class TapGestureFinder extends GestureFinder {
    public View view;
    public LongPressListener longPressListener;
    public TapListener tapListener;
    public long downTime;
    public boolean moved;
    public boolean longPressed;

    /**
     * Runs after the long-press timeout unless it was removed first. It sets longPressed so that
     * the later up is not also reported as a tap.
     */
    public final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            gesture = Gesture.LONG_TAP;
            if (longPressListener != null) {
                longPressListener.onLongPress(points[0]);
            }
        }
    };

    public TapGestureFinder(Listener listener) {
        super(listener, 1);
    }

    @Override
    protected boolean handleTouch(View v, MotionEvent event) {
        // Keeps a view for later use even when the first event this finder sees is not a down.
        if (view == null) {
            view = v;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                view = v;
                downTime = event.getEventTime();
                moved = false;
                longPressed = false;
                points[0].set(event.getX(), event.getY());
                // Removing before posting leaves at most one pending long press if a down arrives
                // without a matching up.
                v.removeCallbacks(longPressRunnable);
                v.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                return false;
            case MotionEvent.ACTION_MOVE: {
                // The slop is checked per axis against the down point. With a slop of 8, a move of
                // 6 in x and 9 in y counts as moved.
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - points[0].x) > slop || Math.abs(event.getY() - points[0].y) > slop) {
                    moved = true;
                    v.removeCallbacks(longPressRunnable);
                }
                return false;
            }
            // A second finger or a cancel rules out both a tap and a long press for the rest of
            // this touch.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                moved = true;
                v.removeCallbacks(longPressRunnable);
                return false;
            case MotionEvent.ACTION_UP:
                v.removeCallbacks(longPressRunnable);
                // Example: with a 500 ms timeout, lifting the finger 600 ms after the down returns
                // false even if the runnable has not run.
                if (moved || longPressed
                        || event.getEventTime() - downTime > ViewConfiguration.getLongPressTimeout()) {
                    return false;
                }
                gesture = Gesture.TAP;
                // The tap is reported at the lift position, not at the down point.
                points[0].set(event.getX(), event.getY());
                if (tapListener != null) {
                    tapListener.onTap(points[0]);
                }
                return true;
            default:
                return false;
        }
    }
}
