package com.renvizo.preview.dialog;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the AI bottom popup's card go to the swipe-down detector; the card keeps the whole
 * gesture so it doesn't fall through to the mask behind it.
 */
public final class FailureHandler implements View.OnTouchListener {
    private final AIBottomPopupDialogFragment fragment;

    public FailureHandler(AIBottomPopupDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (fragment.gestureDetector != null) {
            fragment.gestureDetector.onTouchEvent(event);
        }
        return true;
    }
}
