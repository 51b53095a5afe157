/*
 * Image view that dims to 60% opacity while it is pressed. It returns to full opacity on release
 * or cancel, then passes every event to the normal image-view handling.
 */
package com.renvizo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class PressImageButton extends AppCompatImageView {
    public PressImageButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setAlpha(0.6f);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            setAlpha(1.0f);
        }
        // Passing the event to super keeps click and long-press handling tied to the view's own
        // clickable state.
        return super.onTouchEvent(event);
    }
}
