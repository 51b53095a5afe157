/*
 * Runs a caller-supplied Runnable at the start of each touch gesture, on ACTION_DOWN, before
 * normal RecyclerView dispatch. It runs whether or not the list or a child then handles the touch;
 * all other events pass through unchanged.
 */
package com.renvizo.preview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class CustomRecycleView extends RecyclerView {

    /**
     * Null means nothing runs on touch-down; setRunOnTouch replaces any earlier value.
     */
    Runnable runOnTouch;

    public CustomRecycleView(Context context) {
        super(context);
    }

    public CustomRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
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
