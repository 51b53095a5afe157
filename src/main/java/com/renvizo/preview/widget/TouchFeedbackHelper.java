package com.renvizo.preview.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback of the camera controls: as a touch listener it shrinks the view a little while
 * pressed (the touch goes on to the view's own handlers); the static helpers give the haptic tick.
 */
public class TouchFeedbackHelper implements View.OnTouchListener {
    private static final float PRESSED_SCALE = 0.9f;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(80L).start();
                TouchFeedback.performHaptic(v);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.animate().scaleX(1f).scaleY(1f).setDuration(80L).start();
                break;
            default:
                break;
        }
        return false;
    }

    public static void perform(View view) {
        TouchFeedback.performHaptic(view);
    }

    public static void performFeedback(View view) {
        TouchFeedback.performHaptic(view);
    }

    public static void performFeedback(Context context) {
        TouchFeedback.performHaptic(context);
    }

    public static void playFeedback(View view) {
        TouchFeedback.performHaptic(view);
    }

    public static void playClickFeedback(View view) {
        TouchFeedback.performHaptic(view);
    }
}
