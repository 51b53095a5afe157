/*
 * Passes a gesture detector's flings to the photo edit sheet, which closes only for a downward
 * fling that is more vertical than horizontal.
 */
package com.renvizo.preview.dialog;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** A downward fling on the photo edit sheet closes it. */
public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final PhotoEditDialogFragment fragment;

    public SwipeGestureListener(PhotoEditDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A null e1 fails the test. Downward means e2 is lower than e1, for example 120 px to 480
        // px.
        if (e1 != null && e2.getY() - e1.getY() > 0 && Math.abs(velocityY) > Math.abs(velocityX)) {
            fragment.dismissWithAnimation();
            return true;
        }
        // Other flings return false and stay unconsumed.
        return false;
    }
}
