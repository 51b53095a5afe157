package com.renvizo.preview.dialog;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the AI bottom popup's item list also go to the swipe-down detector; the list still
 * scrolls and takes its item clicks.
 */
public final class ErrorConsumer implements View.OnTouchListener {
    private final AIBottomPopupDialogFragment fragment;

    public ErrorConsumer(AIBottomPopupDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (fragment.gestureDetector != null) {
            fragment.gestureDetector.onTouchEvent(event);
        }
        return false;
    }
}
