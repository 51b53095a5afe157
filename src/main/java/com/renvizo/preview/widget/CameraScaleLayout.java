/*
 * Layout that watches the touches passing through it and republishes copies on the
 * "key_refresh_wheel_view" LiveDataBus channel, after storing its window position in ZoomWheelView
 * at each down. A horizontal drag past a small threshold runs runOnMove once per gesture and then
 * forwards every move, while up and cancel end the gesture. Children still receive every event, as
 * dispatch always goes on to the base class.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.LiveDataBus;

public class CameraScaleLayout extends LinearLayout {
    public float touchDownX;
    public boolean disableMove;
    public boolean moving;
    public Runnable runOnMove;

    public final int[] location = new int[2];

    public CameraScaleLayout(Context context) {
        super(context);
    }

    public CameraScaleLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisableMove(boolean disableMove) {
        this.disableMove = disableMove;
    }

    public void setRunOnMove(Runnable runOnMove) {
        this.runOnMove = runOnMove;
    }

    public final void postEvent(MotionEvent ev) {
        // With moves disabled, nothing is posted, including down and up.
        if (disableMove) {
            return;
        }
        // The event is copied because the framework may reuse the dispatched one after dispatch
        // returns; receivers get an object of their own.
        MotionEvent obtain = MotionEvent.obtain(ev);
        LiveDataBus.Holder.INSTANCE.with("key_refresh_wheel_view").setValue(obtain);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getRawX();
                getLocationInWindow(location);
                ZoomWheelView.setViewX(location[0]);
                ZoomWheelView.setViewY(location[1]);
                postEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // A move counts as a drag once it goes past 2dp horizontally from the down point,
                // and only when a runOnMove callback is set. On that move the event is posted
                // once here; later moves are posted once in the moving check below.
                if (!moving && Math.abs(touchDownX - ev.getRawX()) > DensityUtils.dp2px(getContext(), 2.0f) && !disableMove) {
                    if (runOnMove != null) {
                        runOnMove.run();
                        moving = true;
                        postEvent(ev);
                    }
                } else if (moving) {
                    postEvent(ev);
                }
                break;
            // Ending the gesture resets moving, so the next drag must cross the threshold again.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moving = false;
                postEvent(ev);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
