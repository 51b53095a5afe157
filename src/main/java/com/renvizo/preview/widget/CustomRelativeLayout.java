/*
 * Runs a caller-supplied Runnable at the start of each touch gesture, on ACTION_DOWN, before the
 * normal RelativeLayout dispatch. It runs whether or not a child then consumes the touch; all
 * other events pass through unchanged.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CustomRelativeLayout extends RelativeLayout {

    /**
     * Null means nothing runs on touch-down; setRunOnTouch replaces any earlier value.
     */
    Runnable runOnTouch;

    public CustomRelativeLayout(Context context) {
        super(context);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (runOnTouch!=null) {
                runOnTouch.run();
            }
        }
        return super.dispatchTouchEvent(e);
    }

    public void setRunOnTouch(Runnable r) {
        runOnTouch = r;
    }
}
