package com.renvizo.preview.dialog;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the AI bottom popup's background mask go to the swipe-down detector; the mask's tap
 * still reaches its click listener unless the detector took the gesture.
 */
public final class OssInitCallback implements View.OnTouchListener {
    private final AIBottomPopupDialogFragment fragment;

    public OssInitCallback(AIBottomPopupDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return fragment.gestureDetector != null && fragment.gestureDetector.onTouchEvent(event);
    }
}
