/*
 * Stops live-photo motion in the non-member preview when a touch ends, whether the finger lifts or
 * the gesture is cancelled, and never consumes the event.
 */
package com.renvizo.preview.dialog;

import android.view.MotionEvent;
import android.view.View;

import com.renvizo.preview.fragment.NonMemberPreviewDialogFragment;

/** Case 1: lifting the finger off a live photo in the non-member preview stops its motion. */
public final class GestureTouchListener implements View.OnTouchListener {
    private final NonMemberPreviewDialogFragment fragment;
    private final int kind;

    public GestureTouchListener(NonMemberPreviewDialogFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // ACTION_CANCEL is included so an interrupted gesture, such as a parent taking over the
        // touch, also stops playback.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            fragment.setLivePlaying(false);
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
